/*
 * Shared game fields; dispatchState moves savedState and savedAux into CardTable totals and then
 * sets both to zero.
 */
package bratetia;

public class GameState
{
	public  static boolean 	enabled, debugMode = false;

	public int pendingKey = -9;
	public static int 	savedState,
						savedAux;

	public static int lastKey = -9;
	public static String playerName;
	public static String roomCode;
	public static boolean paused;
	
	public static int mode;

	public static String message;
}
