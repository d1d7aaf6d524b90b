package z.playw.j2me.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class with some usually used operations handled.
 * <ul>
 * <li><b>Pak</b>Resource compacting management with on-demand item caching
 * </ul>
 */
public class PWScreenToolbox
{
	private static PWScreenToolbox	toolbox;

	/**
	 * Name of Pack manager base
	 * ej: "resource" would imply resource.1, resource.2, etc
	 */
	private String					pakManager_baseName					= "resource";

	/**
	 * Number of packages
	 */
	private int						pakManager_numberOfPackages			= 0;

	/**
	 * Number of resources index in pack manager
	 */
	private int						pakManager_files;

	/**
	 * String index of file
	 */
	public String[]					pakManager_aFilename;

	/**
	 * Short indexing the name in the file array. In this, we indicate with
	 * which pack each file is linked
	 */
	private short[]					pakManager_aPakNumber;

	/**
	 * Indexed like the file array. In this, we indicate the base
	 * address of each file inside its pack
	 */
	private char[]					pakManager_aBaseAddress;
	private char[]					pakManager_aLength;

	private byte[][]				pakManager_aCache;

	/**
	 * Control var
	 */
	private boolean					pakManager_initialized;

	/**
	 * Indicates if this instance has cached all resources
	 */
	private boolean					allCached							= false;

	public PWScreenToolbox()
	{
	}

	/**
	 * Lazily creates the shared instance and reads every pack index on first use.
	 */
	public static PWScreenToolbox get()
	{
		if (toolbox == null)
		{
			toolbox = new PWScreenToolbox();
			toolbox.pakManager_load();
		}

		return toolbox;
	}

	public Image getDirectImage(String name)
	{
		byte[] data = this.pakManager_getResource( name );
		return Image.createImage( data, 0, data.length );
	}

	public byte[] getDirectResource(String name)
	{
		return this.pakManager_getResource( name );
	}

	public Image createARGBImage(int width, int height, int argbColor)
	{
		Image image = Image.createImage( width, height );

		Graphics graphics = image.getGraphics();
		graphics.setColor( argbColor );
		graphics.fillRect( 0, 0, width, height );

		return image;
	}

	/**
	 * Fills the whole image with the value 0xFF000000 through Graphics.setColor.
	 */
	public Image createTransparentImage(int width, int height)
	{
		return this.createARGBImage( width, height, 0xFF000000 );
	}

	/**
	 * Function that loads control vars of resources pack
	 */
	private void pakManager_load()
	{
		this.pakManager_files = 0;
		// The index holds at most 200 entries across all packs.
		this.pakManager_aFilename = new String[200];
		this.pakManager_aPakNumber = new short[200];
		this.pakManager_aBaseAddress = new char[200];
		this.pakManager_aLength = new char[200];
		this.pakManager_aCache = new byte[200][];

		short i = 1;
		// Packs are read as "/resource.1", "/resource.2" and so on, stopping at the first number
		// with no resource, so numbering must have no gaps.
		InputStream is = this.getClass().getResourceAsStream( "/" + this.pakManager_baseName + "." + i );

		while (is != null)
		{
			this.pakManager_numberOfPackages = i;

			DataInputStream dis = new DataInputStream( is );

			// Termination condition: end token or a read error
			while (this.pakManager_load( i, dis))
			{
			}

			try
			{
				dis.close();
			}
			catch (IOException ioe)
			{
			}

			i++;

			is = this.getClass().getResourceAsStream( "/" + this.pakManager_baseName + "." + i );
		}

		// Counts the used index slots. This includes the one slot left holding the last "*EOF*"
		// marker.
		int length = 0;

		while ((length < this.pakManager_aFilename.length) && (this.pakManager_aFilename[length] != null))
		{
			length++;
		}

		short[] aux_pakManager_aPakNumber = new short[length];
		char[] aux_pakManager_aBaseAddress = new char[length];
		char[] aux_pakManager_aLength = new char[length];

		for (int k = 0; k < aux_pakManager_aPakNumber.length; k++)
		{
			aux_pakManager_aPakNumber[k] = this.pakManager_aPakNumber[k];
			aux_pakManager_aBaseAddress[k] = this.pakManager_aBaseAddress[k];
			aux_pakManager_aLength[k] = this.pakManager_aLength[k];
		}

		this.pakManager_aPakNumber = aux_pakManager_aPakNumber;
		this.pakManager_aBaseAddress = aux_pakManager_aBaseAddress;
		this.pakManager_aLength = aux_pakManager_aLength;

		this.pakManager_initialized = true;
	}

	/**
	 * Reads one entry of a resources pack index
	 * 
	 * @param pakNumber Identification number of the resources pack
	 * @param dis Stream of the resources pack
	 * @return False if end of file token has been readed or a read error occurred
	 */
	private boolean pakManager_load(short pakNumber, DataInputStream dis)
	{
		try
		{
			// Each entry is a UTF name followed by two 16-bit chars, a base address within its
			// pack and a length, so both are limited to 0 to 65535 bytes.
			this.pakManager_aPakNumber[this.pakManager_files] = pakNumber;
			this.pakManager_aFilename[this.pakManager_files] = dis.readUTF();

			// End of the index, we must continue to next pack (if any)
			if (this.pakManager_aFilename[this.pakManager_files].equals( "*EOF*" ))
			{
				// pakManager_files is not advanced here, so the next pack's first entry overwrites
				// this marker. Only the final pack's "*EOF*" stays in the table.
				return false;
			}

			this.pakManager_aBaseAddress[this.pakManager_files] = dis.readChar();
			this.pakManager_aLength[this.pakManager_files] = dis.readChar();

			this.pakManager_files++;

			return true;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return false;
		}
	}

	/**
	 * Gets a resource from the packs given its name
	 * 
	 * @param name Name of resource
	 * @return Resource queried. If doesn't exists resource, returns null
	 */
	public byte[] pakManager_getResource(String name)
	{
		int location = this.pakManager_locateResource( name );

		if (location == -1)
		{
			return null;
		}

		return this.pakManager_getResource( location );
	}

	/**
	 * Adds a single resource to cache
	 * @param name
	 */
	public void addToCache(String name)
	{
		int location = this.pakManager_locateResource( name );

		if (location == -1)
		{
			return;
		}

		this.pakManager_aCache[location] = this.pakManager_getResource( location );
	}

	/**
	 * Call to this function does a full copy of resources given to a cache area
	 * to avoid the slow disc access
	 */
	public void cacheAll()
	{
		if (this.allCached)
		{
			return;
		}

		this.cacheAll( new String[0] );
	}

	/**
	 * Call to this saves a copy of the given resources into cache
	 * 
	 * @param include Resources to include in cache
	 */
	public void cache(String[] include)
	{
		int startPoint = 0;

		for (int i = 1; i <= this.pakManager_numberOfPackages; i++)
		{
			// Packs are read front to back. Entries of one pack must be contiguous and in index
			// order, since each read continues where the previous one ended.
			DataInputStream d = new DataInputStream( this.getClass().getResourceAsStream( "/" + this.pakManager_baseName + "." + i ) );

			try
			{
				// Skips to the first resource of this pack
				d.skipBytes( this.pakManager_aBaseAddress[startPoint] );

				for (int j = startPoint; j < this.pakManager_files; j++)
				{
					// End of resources
					if (this.pakManager_aFilename[j].equals( "*EOF*" ))
					{
						return;
					}

					// Performing a jump
					if (this.pakManager_aPakNumber[j] > i)
					{
						startPoint = j;
						break;
					}

					// Gets the resource
					byte[] result = new byte[this.pakManager_aLength[j]];
					int readed = d.read( result );

					// read may return fewer bytes than asked, so this loops until the length is
					// filled or the stream ends.
					while (readed < this.pakManager_aLength[j])
					{
						int count = d.read( result, readed, this.pakManager_aLength[j] - readed );

						if (count < 0)
						{
							break;
						}

						readed += count;
					}

					// Adds the resource to cache
					if (arrayCompare( include, this.pakManager_aFilename[j] ))
					{
						this.pakManager_aCache[j] = result;
					}
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				return;
			}
			finally
			{
				try
				{
					d.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}
	}

	public void cacheAll(String[] exclude)
	{
		// Previous cleaning
		for (int i = 0; i < this.pakManager_files; i++)
		{
			// End of resources
			if (this.pakManager_aFilename[i].equals( "*EOF*" ))
			{
				break;
			}

			this.pakManager_aCache[i] = null;
		}

		int startPoint = 0;

		for (int i = 1; i <= this.pakManager_numberOfPackages; i++)
		{
			DataInputStream d = new DataInputStream( this.getClass().getResourceAsStream( "/" + this.pakManager_baseName + "." + i ) );

			try
			{
				// Skips to the first resource of this pack
				d.skipBytes( this.pakManager_aBaseAddress[startPoint] );

				for (int j = startPoint; j < this.pakManager_files; j++)
				{
					// End of resources
					if (this.pakManager_aFilename[j].equals( "*EOF*" ))
					{
						return;
					}

					// Performing a jump
					if (this.pakManager_aPakNumber[j] > i)
					{
						startPoint = j;
						break;
					}

					// Gets the resource
					byte[] result = new byte[this.pakManager_aLength[j]];
					int readed = d.read( result );

					while (readed < this.pakManager_aLength[j])
					{
						int count = d.read( result, readed, this.pakManager_aLength[j] - readed );

						if (count < 0)
						{
							break;
						}

						readed += count;
					}

					// Adds the resource to cache
					if (!arrayCompare( exclude, this.pakManager_aFilename[j] ))
					{
						this.pakManager_aCache[j] = result;
					}
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				return;
			}
			finally
			{
				try
				{
					d.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}

		// Only an empty exclusion list counts as everything cached. That flag lets cacheAll()
		// return immediately on later calls.
		if (exclude.length == 0)
		{
			this.allCached = true;
		}
	}

	/**
	 * Cleans the selected resources of cache
	 * 
	 * @param list List of the resources which will be cleaned among
	 */
	public void cleanCache(String[] list)
	{
		// Removing any entry invalidates the all-cached state.
		this.allCached = false;

		for (int i = 0; i < list.length; i++)
		{
			int number = this.pakManager_locateResource( list[i] );

			if (number != -1)
			{
				this.pakManager_aCache[number] = null;
			}
		}
	}

	/**
	 * Automated cleaning for cache values
	 * 
	 * @param resource to clean
	 */
	public void cleanCache(String resource)
	{
		this.allCached = false;

		int number = this.pakManager_locateResource( resource );

		if (number != -1)
		{
			this.pakManager_aCache[number] = null;
		}
	}

	private boolean arrayCompare(String[] list, String search)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].equals( search ))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Naive search algorithm
	 * @param name
	 * @return index of the resource, -1 if not found
	 */
	public int pakManager_locateResource(String name)
	{
		for (int i = 0; i < this.pakManager_files; i++)
		{
			// A null name marks the end of the used index, so the search stops there.
			if (this.pakManager_aFilename[i] == null)
			{
				return -1;
			}

			if (name.equals( this.pakManager_aFilename[i] ))
			{
				return i;
			}
		}

		return -1;
	}

	public byte[] pakManager_getResource(int location)
	{
		// A cached resource is returned as the cached array itself, not a fresh read.
		if (this.pakManager_aCache[location] != null)
		{
			return this.pakManager_aCache[location];
		}

		// Uncached reads reopen the resource's pack and skip to its base address each time.
		DataInputStream d = new DataInputStream( this.getClass().getResourceAsStream( "/" + this.pakManager_baseName + "." + this.pakManager_aPakNumber[location] ) );

		// Builds the resources
		byte[] result = new byte[this.pakManager_aLength[location]];

		try
		{
			// Gets the resource from given address
			d.skipBytes( this.pakManager_aBaseAddress[location] );

			int readed = d.read( result );

			while (readed < this.pakManager_aLength[location])
			{
				int count = d.read( result, readed, this.pakManager_aLength[location] - readed );

				if (count < 0)
				{
					break;
				}

				readed += count;
			}

			return result;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			try
			{
				d.close();
			}
			catch (IOException ioe)
			{
			}
		}

		// Reached only after an IOException while reading.
		return null;
	}

	/**
	 * Call to clean all global cache
	 */
	public void cleanCache()
	{
		this.allCached = false;

		for (int i = 0; i < this.pakManager_files; i++)
		{
			// End of resources
			if (this.pakManager_aFilename[i] == null)
			{
				break;
			}

			this.pakManager_aCache[i] = null;
		}
	}

	public Image getImage(String name)
	{
		// Throws NullPointerException when the name is not in the index, because no data is found.
		byte[] data = this.pakManager_getResource( name );
		return Image.createImage( data, 0, data.length );
	}

	public byte[] getResource(String name)
	{
		return this.pakManager_getResource( name );
	}
}
