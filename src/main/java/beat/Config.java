/*
 * A single mutable global flag, on by default.
 */
package beat;

public class Config
{
	// sends the compiled messages over VHMsg
	public static boolean isConnectVHMsg = true;
}
