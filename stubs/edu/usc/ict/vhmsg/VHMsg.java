/*
 * Prints each message to standard output, where the real VHMsg publishes it to its message bus.
 */
package edu.usc.ict.vhmsg;

/**
 * Stand-in for the virtual human message-bus client (VHMsg), which no registry here serves.
 * Its bus server and the renderer that listens on it are not rebuilt: each message is written
 * to standard output in place of the bus.
 */
public class VHMsg
{
	public VHMsg()
	{
	}

	public void sendMessage(String message)
	{
		System.out.println(message);
	}
}
