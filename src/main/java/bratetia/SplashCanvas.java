/*
 * Shows the images /l/0.png to /l/3.png one after another, centred on a 240 by 266 area, each for
 * about one second unless a key, a pointer press or hiding the canvas cuts it short. run blocks
 * its caller until the last index has been tried.
 */
package bratetia;

import app.ui.BaseCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends BaseCanvas implements Runnable {

    public Image splashImage;
    public int imageIndex = 0;
    public int skipTicks;

    public SplashCanvas() {
        skipTicks = 0;
    }

    public static void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    protected void hideNotify() {
        // Pushing the counter to 100 ends the current wait after its next 200 ms sleep.
        skipTicks = 100;
    }

    protected void keyPressed(int keyCode) {
        hideNotify();
    }

    protected void paint(Graphics g) {
        if (splashImage != null) {
            g.setColor(0);
            g.fillRect(0, 0, 1000, 1000);
            g.drawImage(splashImage, 120, (266 - splashImage.getHeight()) / 2, (Graphics.HCENTER | Graphics.TOP));
        }
    }

    protected void pointerPressed(int x, int y) {
        hideNotify();
    }

    public void run() {
        while (true) {
            try {
                splashImage = Image.createImage("/l/" + (imageIndex++) + ".png");
            } catch (Exception e) {
            }
            if (splashImage != null) {
                repaint();
                serviceRepaints();
                skipTicks = 0;
            }
            // After a shown image the counter starts at 0, giving five 200 ms sleeps, about one
            // second; a missing image leaves it at 5, so it costs a single sleep.
            do {
                sleepMs(200);
            } while ((++skipTicks) <= 4);
            splashImage = null;

            if (imageIndex >= 4) {
                return;
            }
        }
    }
}
