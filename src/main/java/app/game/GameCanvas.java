package app.game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import app.ui.BaseCanvas;

public abstract class GameCanvas extends BaseCanvas implements EventHandler {

	public static final int EVENT_START = 101;
	public static final int EVENT_TICK = 102;
    
    protected RingBuffer eventQueue = new RingBuffer(16);
    protected int[][] keyGroups;
    protected int[] keyActions;
    public Display display;

    public int width;
    public int height;
    protected int targetFps;
    protected int frameDelay;
    protected int fps;
    
    protected boolean stopped;

    /** Used by {@link #randomInRange} method. */
    public static final Random random = new Random(System.currentTimeMillis());
    
    protected abstract void tick(final long uptime);

    public abstract int handleEvent(final int eventType, final int param1, final int param2, final Object opt);

    /**
     * Initializes game.
     * This method can be overriden by a real game,
     * to perform some initialization operations.
     * @throws IOException
     */
    protected void initialize() throws IOException { }

    protected final void processEvents() {
		int event_code;
		while (!stopped
		        && (event_code = eventQueue.pop()) != 0) {
		    // Decodes the layout written by packEvent; a packed value of 0 stops the loop because
		    // pop also returns 0 when empty.
		    final int event_type = event_code & 0xFF;
		    // Shifting left 12 then arithmetic right 20 sign-extends the 12-bit param1, so -1
		    // packed as 0xFFF returns as -1.
		    final int param1 = ((event_code << (32 - (12 + 8))) >> (32 - 12));
		    // The arithmetic shift sign-extends param2 from its top 12 bits.
		    final int param2 = (event_code >> 20);
		    handleEvent(event_type, param1, param2, this);
		}
	}

    protected void keyPressed(final int key_code) {
        eventQueue.push(packEvent(1, key_code, 0));
    }

    protected void keyReleased(final int key_code) {
        eventQueue.push(packEvent(2, key_code, 0));
    }

    protected void pointerPressed(final int click_x, final int click_y) {
        eventQueue.push(packEvent(3, click_x, click_y));
    }

    protected void pointerReleased(final int click_x, final int click_y) {
        eventQueue.push(packEvent(4, click_x, click_y));
    }

    protected void pointerDragged(final int click_x, final int click_y) {
        eventQueue.push(packEvent(5, click_x, click_y));
    }

    // event type in bits 0-7, param1 in bits 8-19, param2 in bits 20-31
    public int packEvent(final int eventType, final int param1, final int param2) {
		// Each parameter keeps only its low 12 bits, range -2048..2047 after decoding; larger
		// coordinates wrap.
		return (eventType & 0xFF) | ((param1 & 0xFFF) << 8) | ((param2 & 0xFFF) << 20);
	}

	protected void hideNotify() {
        if (isVisible()) {
            pauseGame();
        }
    }

	/**
	 * Runs the game loop until the game is stopped.
	 */
	public void start(final Display display, final int width, final int height) throws IOException {
		
		this.width = width;
		this.height = height;

		display.setCurrent(this);
		
		initialize();
		
		long timer1 = System.currentTimeMillis();
		// Starts the one-second FPS window.
		long timer2 = timer1;
		int fps_counter = 0;

		while (!stopped) {
			
			processEvents();
			
			// A negative target rate skips ticking but keeps processing events and sleeping.
			if (targetFps >= 0) {
				tick(timer1);
				fps_counter++;
			}

			final long timer3;
			
			// compute FPS
					   timer3 = System.currentTimeMillis();
			if (timer3 - timer2 >= 1000L) {
			    fps = fps_counter;
		        fps_counter = 0;
				timer2 = timer3;
			}
			
			// Sleeps the rest of the frame budget measured from the planned frame start, clamped
			// to 0..frameDelay.
			int sleep_ms = frameDelay - (int)(timer3 - timer1);
			
			if (sleep_ms < 0) {
                sleep_ms = 0;
			} else if (sleep_ms > frameDelay) {
                sleep_ms = frameDelay;
			}
			
			// The next frame start is when this sleep ends, so frame timing does not drift with
			// tick duration.
			timer1 = timer3 + sleep_ms;
			
			// sleep the thread in 50 ms steps,
			// processing events between them
			while (sleep_ms > 50) {
                sleepMillis(50);
                sleep_ms -= 50;
                // process events
                processEvents();
			}
			
			sleepMillis(sleep_ms);
		}
    }
	
    /**
     * Stops the game.
     */
    public void stop() {
        stopped = true;
    }
    
    public abstract boolean isVisible();
    
    public abstract void pauseGame();

    public abstract void resumeGame();

	public int mapKey(int keyCode) {

		if (keyGroups == null || keyActions == null) {
			return keyCode;
		}

		boolean mapped = true;

		// Computed once up front because keyCode is replaced during the retry.
		int gameAction = getGameAction(keyCode);

		do {

			for (int i = 0; i < keyGroups.length; i++) {
				final int[] group = keyGroups[i];
				for (int j = 0; j < group.length; j++) {
					// Entries of 0 never match; a hit returns keyActions at the same column index,
					// so keyActions must be at least as long as every group.
					if (group[j] != 0 && group[j] == keyCode) {
						return keyActions[j];
					}
				}
			}

			// retry the lookup once with the game action
			if (mapped && keyCode <= 0 && gameAction > 0) {
				keyCode = gameAction;
				mapped = false;
			} else {
				return keyCode;
			}

		} while (!mapped);

		return keyCode;
	}
	
    /**
     * Returns current FPS.
     */
    public int getFps() {
        return fps;
    }

	/**
	 * Returns target FPS.
	 */
	public int getTargetFps() {
	    return targetFps;
	}
	
    public void setTargetFps(final int target_fps) {
        targetFps = target_fps;
        // frameDelay is 1000 / fps milliseconds, e.g. 25 fps gives 40; 0 fps means no delay and a
        // negative rate uses 10.
        frameDelay = (target_fps >= 0) ? ((target_fps != 0) ? (1000 / target_fps)
                : 0)
                : 10;
    }

	public final void setKeyMapping(final int[][] key_groups, final int[] key_actions) {
	    keyGroups = key_groups;
	    keyActions = key_actions;
	}
	
	public static final boolean rectsOverlap(
            int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        // Edges that only touch do not count as overlap because the comparisons are strict.
        return (x1 + w1) > x2 && (x2 + w2) > x1
                && (y1 + h1) > y2 && (y2 + h2) > y1;        
    }

    /**
     * Clamps current + delta between low and high limits.
     */
    public static final int clamp(final int current, final int delta,
            final int low, final int high) {
        return max(low, min(current + delta, high));
    }

	/**
	 * Returns maximum of values.
	 */
	public static final int max(final int a, final int b) {
	    return (a > b) ? a : b;
	}
	
	/**
     * Returns minimum of values.
     */
    public static final int min(final int a, final int b) {
        return (a < b) ? a : b;
    }
	
	/**
     * Helper method that makes current thread sleep
     * for specified number of milliseconds.
     */
    public static final void sleepMillis(final int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) { }
    }
    
    /**
	 * Returns random value in range [min, max).
	 */
	public static final int randomInRange(final int min, final int max) {
	    // Requires max > min unless equal; masking the sign bit keeps the remainder non-negative.
	    return (min == max) ? min
	            : (min + ((random.nextInt() & 0x7FFFFFFF) % (max - min)));
	}
	
	/**
	 * Loads image from application package.
	 */
	public static final Image loadImage(String image_path) {
        
        // Relative paths are looked up under /res/; an empty path throws
        // StringIndexOutOfBoundsException.
        if (image_path.charAt(0) != '/') {
            final StringBuffer buff = new StringBuffer();
            buff.append("/res/");
            buff.append(image_path);
            image_path = buff.toString();
        }
        
        try {
            return Image.createImage(image_path);
        } catch (IOException e) {
            System.out.println("Can't load image \"" + image_path + '"');
            return null;
        }
    }
	
	/**
	 * Returns absolute value.
	 */
	public static final int abs(final int a) {
	    // Integer.MIN_VALUE stays negative because its negation overflows.
	    return (a > 0) ? a : -a;
	}
}
