/*
 * Buffers pointer presses, releases and moves in a 200-slot ring, storing type codes 0, 1 and 2
 * with paired coordinates. The push methods fill the ring, and next drains it one event at a time,
 * copying each into the public fields. Each kind of push can be switched off by its flag.
 */
package game;

public final class EventQueue
{
	public byte type;
	public int x, y;

	public boolean pressEnabled = true;
	public boolean releaseEnabled = true;
	public boolean moveEnabled = true;


	private short readPos;
	private short writePos;
	private byte[] eventTypes;
	private int[] eventCoords;
	public boolean hasEvents = false;

	public EventQueue()
	{
		init(200);
	}

	public final synchronized void clear()
	{
		readPos = writePos;
		hasEvents = false;
	}

	private void init(int size)
	{
		writePos = readPos = 0;
		eventTypes = new byte[size];
		type = -1;
		eventCoords = new int[size * 2];
		hasEvents = false;
	}

	/**
	 * Synchronized like the push methods, so a read and a push from different threads do not
	 * interleave.
	 */
	public final synchronized int next()
	{
		if(!hasEvents) 
			return -1;
		type = eventTypes[readPos];
		x = eventCoords[readPos << 1];
		y = eventCoords[(readPos << 1) + 1];
		advance();
		return type;
	}

	public final synchronized void pushPress(int x, int y)
	{
		if(!pressEnabled) 
			return;
		push((byte)0, x, y);
	}

	public final synchronized void pushRelease(int x, int y)
	{
		if(!releaseEnabled) 
			return;
		push((byte)1, x, y);
	}

	public final synchronized void pushMove(int x, int y)
	{
		if(!moveEnabled) 
			return;
		push((byte)2, x, y);
	}

	/**
	 * With no reads, the 201st push overwrites the oldest unread event, because writing never
	 * checks the read position.
	 */
	private void push(byte type, int x, int y)
	{
		eventTypes[writePos] = type;
		eventCoords[writePos << 1] = x;
		eventCoords[(writePos << 1) + 1] = y;
		writePos++;
		if (writePos == eventTypes.length)
		{
			writePos = 0;
		}
		hasEvents = true;
	}

	private void advance()
	{
		readPos++;
		if (readPos == eventTypes.length)
		{
			readPos = 0;
		}

		// The ring is empty exactly when the read position catches up with the write position.
		hasEvents = readPos == writePos ? false : true;
	}
}
