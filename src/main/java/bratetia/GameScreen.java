/*
 * Drives the game from the canvas. tick counts frames, runs CardTable.updateScreen and repaints
 * synchronously unless the screen id has become -1, and paint sets the bold small system font
 * before handing over to CardTable.paintPage. Input reaches the game only through the static
 * CardTable.inputAction: handleEvent stores a mapped key action there while it holds -9 and resets
 * it on event type 2, and the soft commands write 103 or 102 directly. dispatchState loads link
 * data for screen 0, and for screens 1 and 2 it picks the menu's pending key and may move saved
 * values into CardTable totals. Exceptions in painting, ticking and input go to
 * GameUtil.showException instead of escaping.
 */
package bratetia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import app.game.GameCanvas;

public class GameScreen extends GameCanvas implements CommandListener {

	/**
	 * Static, so the count carries across GameScreen instances.
	 */
	public static int frameCount=0;
	// Key codes in the first row, game actions in the second
	public static final int keyTable[][] = 
    {
		{
        	Canvas.KEY_NUM4, 
        	Canvas.KEY_NUM6, 
        	Canvas.KEY_NUM2, 
        	Canvas.KEY_NUM8, 
        	Canvas.KEY_NUM5,
        	Canvas.KEY_NUM1,
        	Canvas.KEY_STAR,
        	Canvas.KEY_NUM7,
        	Canvas.KEY_NUM3,
        	Canvas.KEY_POUND,
        	Canvas.KEY_NUM9
		},
		{
        	2, 
        	5, 
        	1, 
        	6, 
        	-5,
        	0,
        	0,
        	0,
        	0,
        	0,
        	0,
        	21,
        	22
    	}
    };

	/**
	 * This is passed with keyTable to setKeyMapping in initialize.
	 */
	public static final int actionTable[] ={
		2, 5, 1, 6, 
		101, 104,
		106, 105, 104, 106, 
		107, 102, 103
	};
		
	public static final int	MODE_PLAY =			1, 
							MODE_MENU =			2;

	public static final int	FLAG_SOUND =		1, 
							FLAG_NONE =			0;

	public static final int LEVEL_START = 		0;
	
	public static Command cmdConfirm,
				   cmdMenuLeft,
				   cmdMenuRight,
				   cmdNextStep;

	/**
	 * Set on the Graphics at the start of every paint, before CardTable draws.
	 */
	public static final Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );

	public static Player[] players;
	public static Graphics graphics;
	public static Image image;
	
	public static final BitmapFont[] fonts = new BitmapFont[2];
	public static void dispatchState(int screen, int type, Object state)
	{
		switch(screen)
		{
			case 0: // splash
				// 54 values in 18 groups of three, each group starting with its own index 0 to 17,
				// then 56 values in pairs whose second value stays the same within each source row
				// (40, 56, 72, 88).
				CardTable.nodeLinks = new int[] {
					0,3,4,
					1,5,6,
					2,7,8,
					3,9,10,
					4,10,11,
					5,12,13,
					6,13,14,
					7,15,16,
					8,16,17,
					9,18,19,
					10,19,20,
					11,20,21,
					12,21,22,
					13,22,23,
					14,23,24,
					15,24,25,
					16,25,26,
					17,26,27,
					60, 40,112, 40,164, 40,
					52, 56, 69, 56,104, 56,121, 56,156, 56,173, 56,
					43, 72, 60, 72, 77, 72, 95, 72,112, 72,129, 72,147, 72,164, 72,181, 72,
					36, 88, 53, 88, 70, 88, 87, 88,104, 88,121, 88,138, 88,155, 88,172, 88,189, 88
				};
				break;
				
			case 1: // play
				// No break here: after setScreen(11, 0), play runs on into the menu case below.
				CardTable.setScreen( 11, 0 );
			case 2:
				// re-map menu selection index to save/best moves index
				if (type >= 0 && type <= 4 )
				{
					// Set new game menu opts
					if( CardTable.totalPoints[type] > 0 )
					{
						// E.g. type 2 with totalPoints[2] = 40 sets pendingKey to 5 and overwrites
						// totalPoints[2] and totalBonus[2] with savedState and savedAux.
						CardTable.menu.pendingKey = 5;
						
						CardTable.totalPoints[type] = GameState.savedState;
						CardTable.totalBonus[type] = GameState.savedAux;
						
						// Reset saved var to prevent overwriting later
						GameState.savedAux = GameState.savedState = 0;
					}
					else
					{
						CardTable.menu.pendingKey = type;
					}						
				}
				else
				{
					// Types outside 0 to 4 become the pending key directly, and no totals are
					// touched.
					CardTable.menu.pendingKey = type;

				}
				
				break;	
			default:
				break;
		}
	}
	public static void setDelay( int time )
	{
	}
	public static void clearState()
	{
		
	}

	protected void hideNotify()
	{
		if ( CardTable.screenId == 3 )
		{
			// Only screen 3 is switched on hide; every other screen keeps its id while hidden.
			CardTable.setScreen( 7, 0 );
		}
	}

	protected void showNotify()
	{
	}

	public static void setSoundLevel( int volume )
	{
	}

	public static void setCanvas( Canvas canvas )
	{
	}

	public void updateGame()
	{

	}
	
	public GameScreen()
	{
		CardTable.setScreen( 18, 0 );
		
		// Commands live in static fields so removeCommands can later detach them from
		// BrateTiaMIDlet.screen.
		cmdConfirm =		new Command("确定", Command.OK, 1 );
		cmdMenuLeft =		new Command("菜单", Command.OK, 1 );
		cmdMenuRight =		new Command("菜单", Command.SCREEN, 2 );
		cmdNextStep =		new Command("下一步", Command.SCREEN, 2 );
		// Registers this canvas so commandAction receives all four commands.
		setCommandListener( this );
	}

	public void paint( Graphics g )
	{

		try
		{
			g.setFont( font );
			CardTable.paintPage( g );
		}
		catch(Exception e)
		{
			// A failing page draw is reported here, so the paint callback still returns normally.
			GameUtil.showException(e);		
		}
		
	}
	public void tick( long limit )
	{
		frameCount++; // game loop frame counter
		try
		{
			// Id -1 stops both updating and painting; checkLobbyRoom sets it, and updateScreen may
			// too, hence the second check.
			if ( CardTable.screenId != -1 )
			{
				// Update game state
				CardTable.updateScreen();

				// repaint if not destroyed
				if ( CardTable.screenId != -1 )
				{
					repaint();
					// serviceRepaints blocks until the queued paint has run, so each tick's frame
					// is drawn before tick returns.
					serviceRepaints();
				}
			}
		}
		catch(Exception e)
		{
			GameUtil.showException(e);
		}
	}
	public int handleEvent( int type, int keyCode, int b, Object c )
	{
		// Key code -11 is ignored
		if( keyCode == -11 )
			return 0;

		try
		{
			int action = 0;
			try
			{
				// A failure in mapKey is swallowed and leaves action 0, so an unmapped key is
				// stored as 0 on a type 1 event.
				action = mapKey( keyCode );
			}
			catch ( Exception e )
			{
		   		
			}
			// If input event
			if ( type == 1 )
			{
				// Only store key if no action is pending
				if ( CardTable.inputAction == -9 ) // nothing
				{
					CardTable.inputAction = action;		
				}
			}

			else if ( type == 2 )
			{
				// Type 2 resets the slot to -9 whatever is pending, so the next type 1 event can
				// store its action.
				CardTable.inputAction = -9;
			}
			
		}
		catch(Exception e)
		{
			GameUtil.showException(e);
		}
		
		return 0;
	}
	protected void keyPressed( int arg ) {
		super.keyPressed( arg );
	}
	protected void keyReleased( int arg ) {
		super.keyReleased( arg );
	}
	public static void removeCommands()
	{
		// Detaches all four static commands from the MIDlet's shared screen.
		BrateTiaMIDlet.screen.removeCommand( cmdConfirm );
		BrateTiaMIDlet.screen.removeCommand( cmdMenuRight );
		BrateTiaMIDlet.screen.removeCommand( cmdMenuLeft );
		BrateTiaMIDlet.screen.removeCommand( cmdNextStep );
	}
	
	public void commandAction( Command c, Displayable arg1 )
	{
		// Unlike handleEvent, soft commands overwrite inputAction even when another action is
		// still pending.
		if ( c == cmdConfirm || c == cmdMenuLeft )
		{
			System.out.println("Command Left...... ");	
			// The left soft command is delivered as action 103 and the right one as 102, matching
			// the last two values in actionTable.
			CardTable.inputAction = 103;
		}
		else if ( c == cmdMenuRight || c == cmdNextStep )
		{
			System.out.println("Command Right...... ");
			CardTable.inputAction = 102;		
		}
	}
	
	public boolean checkLobbyRoom()
	{
		// ROOM and LOBBY both set screen -1, which stops tick from updating and repainting, and
		// return true; a missing or other value returns false.
		String lobbyPropRoom = BrateTiaMIDlet.midlet.getAppProperty( "GameLobbyRoom" );
		
		// If Lobby is supplied as property, only allow room or lobby
		if( lobbyPropRoom != null )
		{
			if( lobbyPropRoom.equals("ROOM"))
			{
				CardTable.setScreen( -1, 0 );
				return true;
			}
			// Alternate room code
			else if( lobbyPropRoom.equals("LOBBY"))
			{
				CardTable.setScreen( -1, 0 );
				return true;
			}
		}
		
		return false;
	}
	
    public void initialize()
    {
        // Ten frames a second: the game's waits and double taps count frames of 100 ms.
        setTargetFps( 10 );
    	
    	setKeyMapping( keyTable, actionTable );
    }
    
    public void pauseGame()
    {
        
    }

    public void resumeGame()
    {
    }
	
	public boolean isVisible()
	{ 
	   	return true;
	}
}
