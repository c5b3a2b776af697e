package bratetia;

import app.ui.BaseCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

class LoadingCanvas extends BaseCanvas implements Runnable {
    private static final long frameDelayMs = 80L;
    private static final int barHeight = 35;
    private static final int edgeInset = 10;
    private static final int segmentWidth = 40;
    private static final int scrollStep = 6;
    private static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int barY;
    private int dotPhase;
    private int progressLeftEdge;
    private int screenHeight;
    private int progressRightEdge;
    private int progressX;
    /**
     * Field initializers run before the constructor body, so screenWidth is already set when
     * centerX is worked out from it.
     */
    private int screenWidth = getWidth();
    private int spinnerDrop;
    private Image barImage;
    private Image logoImage;
    private String dots;
    private Transition listener;
    private String message;
    private int centerX;
    private int centerY;

    private LoadingCanvas(Transition listener, String message) {
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        progressX = screenWidth;
        dots = "";
        dotPhase = 1;

        try {
            logoImage = Image.createImage("/mf0.png");
            barImage = Image.createImage("/mf1.png");
        } catch (Exception ex) {
        }

        // Height of the bar image below the 35-pixel strip; that part appears only in the later
        // phases.
        spinnerDrop = barImage.getHeight() - barHeight;

        // On a 266-pixel-high screen centerY is 133, so the strip runs from 116 to 151, roughly
        // centred since 17 is half of 35 rounded down.
        barY = centerY - 17;
        progressLeftEdge = centerX - (barImage.getWidth() >> 1);
        progressRightEdge =
                progressLeftEdge + barImage.getWidth() - edgeInset;
        this.message = message;
        this.listener = listener;
    }

    private void drawDots(Graphics g) {
        dots = "";

        for (int i = 0; i <= dotPhase; ++i) {
            dots += " .";
        }

        // The phase cycles 1, 2, 0, so successive calls draw two, three and one dots.
        dotPhase = (dotPhase + 1) % 3;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0);
        // Uses fixed 240 by 266 coordinates rather than the canvas size.
        g.fillRect(0, 163, 240, 178);
        g.setColor(GameUtil.COLOR_WHITE);
        g.setClip(0, 0, 240, 266);
        g.drawString("Loading", 120, 178,
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(dots, 113, 178,
                Graphics.LEFT | Graphics.BOTTOM);
    }

    public static Canvas createAndRun(Transition listener) {
        LoadingCanvas loader = new LoadingCanvas(listener, null);
        new Thread(loader).start();
        return loader;
    }

    public static Canvas createSplash(String message) {
        LoadingCanvas loader = new LoadingCanvas(null, message);
        // Integer.MIN_VALUE marks the still splash; no thread is started, so it never moves.
        loader.progressX = Integer.MIN_VALUE;
        return loader;
    }

    public void paint(Graphics g) {
        drawDots(g);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, centerX, centerY,
                Graphics.HCENTER | Graphics.VCENTER);

        if (message != null) {
            g.setColor(GameUtil.COLOR_WHITE);
            g.setFont(titleFont);
            g.drawString(message, centerX, screenHeight - (centerY >>
                    2), Graphics.BOTTOM | Graphics.HCENTER);

            if (progressX == Integer.MIN_VALUE) {
                g.drawString("(c)2006 Sample Games Ltd.", centerX,
                        centerY >> 2, Graphics.TOP | Graphics.HCENTER);
            }
        }

        g.setClip(0, barY, screenWidth, barHeight);

        // The branch order matters: progressLeftEdge - Integer.MIN_VALUE wraps to a negative int,
        // so the splash value must be matched before the distance test below or it would fall into
        // the line phase.
        if (progressX >= progressLeftEdge) {
            // 	 	前半段，开始进度条
            g.clipRect(progressX + 38, barY,
                    progressRightEdge - (progressX + 38), barHeight);
            g.drawImage(barImage, centerX, barY,
                    Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, barY, screenWidth, barHeight);
            g.clipRect(progressX, barY, segmentWidth, barHeight);
            g.drawImage(barImage, progressX, barY,
                    Graphics.LEFT | Graphics.TOP);
        } else if (progressX == Integer.MIN_VALUE) {
            // 			画logo
            g.drawImage(barImage, centerX, barY,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (progressLeftEdge - progressX < centerX) {
            // 	来到了终点前段
            g.drawImage(barImage, centerX, barY,
                    Graphics.HCENTER | Graphics.TOP);

            // With an image exactly 35 pixels high there is nothing to drop, so the line phase is
            // skipped by moving progressX a further centerX to the left.
            if (spinnerDrop == 0) {
                progressX -= centerX;
                return;
            }

            g.setColor(GameUtil.COLOR_WHITE);
            // Two white one-pixel lines sit d = progressLeftEdge - progressX pixels either side of
            // centre and widen by 6 each frame, so on a 240-wide screen this phase lasts until d
            // reaches 120, about 20 frames.
            g.setClip(centerX - (progressLeftEdge - progressX),
                    barY + barHeight,
                    1 + ((progressLeftEdge - progressX) << 1), spinnerDrop);
            g.fillRect(centerX - (progressLeftEdge - progressX),
                    barY + barHeight, 1, spinnerDrop);
            g.fillRect(centerX + (progressLeftEdge - progressX),
                    barY + barHeight, 1, spinnerDrop);
            g.drawImage(barImage, centerX, barY,
                    Graphics.HCENTER | Graphics.TOP);
            drawDots(g);
        } else {
            // 封顶了,在跌平
            g.setClip(0, barY, screenWidth, barHeight + spinnerDrop);
            // The clip now includes the spinnerDrop rows, so the whole image shows.
            g.drawImage(barImage, centerX, barY,
                    Graphics.HCENTER | Graphics.TOP);
            drawDots(g);
        }
    }

    public void run() {
        progressX = screenWidth;
        repaint();

        // On a 240-wide screen progressX goes from 240 until it drops below -120, which takes 61
        // steps of 6 and ends at -126.
        while ((progressX >= -centerX)) {
            try {
                Thread.sleep(frameDelayMs);
            } catch (InterruptedException ex) {
            }

            // Frames are counted only while the canvas is shown, so a hidden screen pauses the
            // animation.
            if (isShown()) {
                repaint();
                serviceRepaints();
                progressX -= scrollStep;
            }
        }

        // Needs a non-null listener, which only createAndRun supplies.
        try {
            listener.start();
        } catch (MIDletStateChangeException ex) {
        }

        // Keeps repainting 500 more times with 1 ms sleeps after the listener starts.
        for (int i = 0; i < 500; ++i) {
            try {
                repaint();
                serviceRepaints();
                Thread.sleep(1L);
            } catch (InterruptedException ex) {
            }
        }
    }
}
