/*
 * Starts the game: the first startApp shows SplashCanvas on the calling thread, then starts a
 * worker whose run opens the Bratetia record store, builds the GameScreen and starts it on a 240
 * by 266 area. Display, screen, store and text fields are public static fields shared with the
 * rest of the game. commandAction handles the ranking form and always returns to the game screen,
 * and shutdownGame stops the screen, closes the store and drops the screen reference.
 */
package bratetia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BrateTiaMIDlet extends MIDlet implements Runnable, CommandListener {
    public static BrateTiaMIDlet midlet;
    public static Display display;
    public static GameScreen screen;
    /**
     * True until the first startApp; startApp clears it before starting a worker, so each call
     * that sees it true starts at most one thread.
     */
    private boolean started = true;
    public static int retryCount;
    public static RecordStore recordStore;
    public static TextField nameField;
    public static TextField scoreField;
    public static TextField inputField;

    /**
     * Needs screen to be set, since it stops it first; a close error is ignored and screen is
     * cleared last.
     */
    public static void shutdownGame() {
        screen.stop();
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
        }

        screen = null;
    }

    /**
     * The ranking form's commands: OK keeps the name and starts the exchange behind the wait
     * screen, back returns to the main menu.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == GameScreen.cmdConfirm) {
            GameState.playerName = nameField.getString();
            CardTable.setScreen(16, 0);
            // The submitter is stored in CardTable.scoreSubmitter before its thread starts, so
            // other code can reach the running exchange.
            new Thread(CardTable.scoreSubmitter = new ScoreSubmitter()).start();
        } else {
            CardTable.setScreen(0, 0);
        }
        display.setCurrent(screen);
    }

    public void destroyApp(boolean unconditional) {
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    public void initGame() {
        openRecordStore();
        screen = new GameScreen();
    }

    /**
     * Opens the existing "Bratetia" store; only when that fails is it created and seeded with eight
     * records, where the fourth is 8 bytes, the last is 5 bytes and the rest are 1 byte.
     */
    public static void openRecordStore() {
        try {
            try {
                // 尝试先打开,如果能够打开表示已经有了
                recordStore = RecordStore.openRecordStore("Bratetia", false);
            } catch (Exception e) {
                // A RecordStoreException while creating or seeding is swallowed, so the store can
                // end up with fewer than eight records.
                recordStore = RecordStore.openRecordStore("Bratetia", true);

                for (int i = 0; i < 7; i++) {
                    int len = (i == 3) ? 8 : 1;
                    recordStore.addRecord(new byte[len], 0, len);
                }
                recordStore.addRecord(new byte[5], 0, 5);
                // A new store hands out record IDs from 1 in order, so the 8-byte record gets ID 4
                // and the 5-byte one gets ID 8.
                return;
            }
        } catch (RecordStoreException e) {
        }
    }

    public void pauseApp() {
    }

    public void run() {
        //读盘在run里面
        initGame();
        try {
            display.setCurrent(screen);
            GameScreen.setCanvas(screen);
            // Any exception from this setup is swallowed, leaving the screen shown but not
            // started.
            screen.start(display, 240, 266);
        } catch (Exception ex) {
        }
    }

    public static void idle(int ticks) {
    }

    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            midlet = this;
            started = false;
            SplashCanvas splash = new SplashCanvas();
            GameScreen.setCanvas(splash);
            display.setCurrent(splash);
            // This run blocks until the splash sequence ends, so the worker that loads the game
            // starts only afterwards.
            splash.run();
            new Thread(this).start();
            splash = null;
        } else if (started) {
            started = false;
            new Thread(this).start();
        }
    }
}
