package app.dialog;

/**
 * Logger that does nothing.
 *
 */
public class NoOpLogger
{
	/**
	 * Do nothing.
	 * @param msg
	 */
	public static void log(String msg)
	{
	}
}
