/*
 * Empty abstract Canvas base that LoadingCanvas and SplashCanvas extend.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas {
}
