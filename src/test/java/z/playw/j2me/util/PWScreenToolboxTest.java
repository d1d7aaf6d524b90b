package z.playw.j2me.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** The resource pack read through a stream that skips at most 512 bytes a call, as streams may. */
public class PWScreenToolboxTest
{
	@Test
	public void aResourceIsReadFromItsOffsetWhenTheStreamSkipsInParts() throws Exception
	{
		ClassLoader loader = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() })
		{
			// the pack's classes from this loader, so they read the pack through it
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				Class<?> c = findLoadedClass(name);
				return c != null ? c : name.startsWith("z.playw.") ? findClass(name) : super.loadClass(name, resolve);
			}

			public InputStream getResourceAsStream(String name)
			{
				InputStream in = super.getResourceAsStream(name);
				return in == null ? null : new FilterInputStream(in)
				{
					public long skip(long n) throws IOException
					{
						return super.skip(Math.min(n, 512));
					}
				};
			}
		};
		Class<?> c = loader.loadClass(PWScreenToolbox.class.getName());
		Object toolbox = c.getMethod("get").invoke(null);
		// text.en starts with the text of NEW GAME (tools/genres.py); read, then cached
		assertTrue(new String((byte[]) c.getMethod("getResource", String.class).invoke(toolbox, "text.en"), "UTF-8").startsWith("NEW GAME\n"));
		c.getMethod("cacheAll").invoke(toolbox);
		assertTrue(new String((byte[]) c.getMethod("getResource", String.class).invoke(toolbox, "text.en"), "UTF-8").startsWith("NEW GAME\n"));
	}
}
