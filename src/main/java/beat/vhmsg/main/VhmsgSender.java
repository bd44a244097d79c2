/*
 * Prefixes each message with its fixed type and a space, then hands it to the shared VHMsg client.
 */
package beat.vhmsg.main;

import edu.usc.ict.vhmsg.VHMsg;

/**
 * Sends messages of one type over VHMsg.
 */
public class VhmsgSender
{
	private VHMsg vhmsg;
	private String messageType;

	public VhmsgSender(VHMsg vhmsg, String messageType)
	{
		this.vhmsg = vhmsg;
		this.messageType = messageType;
	}

	public void sendMessage(String message)
	{
		vhmsg.sendMessage(messageType + " " + message);
	}
}
