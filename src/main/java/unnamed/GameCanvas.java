/*
 * Provides the single full-screen canvas, created in the static initializer, that forwards
 * painting, keys, pointer events and commands to whichever GameScreen was last set. It reports a
 * cached size instead of the real one. It refreshes that cache and the current screen when the
 * real width differs at paint time or when sizeChanged arrives. The hidden flag, set by hideNotify
 * and cleared by showNotify, makes showScreen wait while the canvas is off display.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements CommandListener {

	/**
	 * 0 is the default; 1 is set once updateOrientation sees width above height, and isLandscape
	 * then reverses its test.
	 */
	private static volatile byte orientation = 0;

	private GameScreen currentScreen;

	private static final GameCanvas instance;

	private boolean fullScreenSet = false;

	private static volatile boolean hidden = false;

	/**
	 * getWidth and getHeight are overridden to return these, so code here reads the real size
	 * through super.
	 */
	private static volatile int cachedWidth, cachedHeight;

	static {
		instance = new GameCanvas();
	}

	public static GameCanvas getInstance() {
		if (instance == null)
			throw new AppFatalError();
		return instance;
	}

	private GameCanvas() {
		enableFullScreen();
		cachedHeight = super.getHeight();
		cachedWidth = super.getWidth();
	}

	public void paint(Graphics g) {
		// Only width is compared; on a change this frame draws nothing, and sizeChanged updates
		// the cache and the screen instead.
		if (super.getWidth() != cachedWidth) {
			sizeChanged(super.getWidth(), super.getHeight());
		} else {

			if (!fullScreenSet)
				enableFullScreen();

			if (currentScreen != null)
				currentScreen.paint(g);
		}
	}

	public void enableFullScreen() {
		try {
			setFullScreenMode(true);
			// Stays false if the call throws, so paint retries full-screen mode on every frame.
			fullScreenSet = true;
		} catch (Throwable t) {
		}
	}

	public void setScreen(GameScreen display) {
		this.currentScreen = display;
	}

	public void keyPressed(int keyCode) {
		currentScreen.keyPressed(keyCode);
	}

	public void keyRepeated(int keyCode) {
		currentScreen.keyRepeated(keyCode);
	}

	public static void showScreen(GameScreen display) {
		// wait until the canvas is shown again
		while (hidden) {
		}

		GameCanvas.getInstance().setScreen(display);
		display.tick();
	}

	public static void showScreenNow(GameScreen display) {
		GameCanvas.showScreen(display);
		GameCanvas.repaintNow();
	}

	public void commandAction(Command c, Displayable d) {
		currentScreen.commandAction(c, d);
	}

	public void pointerPressed(int x, int y) {
		currentScreen.pointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		currentScreen.pointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		currentScreen.pointerReleased(x, y);
	}

	/**
	 * Force an immediate repaint of the screen.
	 */
	public static void repaintNow() {
		instance.repaint();
		instance.serviceRepaints();
	}

	/**
	 * Post a request for repainting (equivalent to canvas.repaint()) as a
	 * static method.
	 */
	public static void requestRepaint() {
		if (instance != null)
			instance.repaint();
	}

	public int getHeight() {
		return cachedHeight;
	}

	public int getWidth() {
		return cachedWidth;
	}

	public void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);

		// Unchanged sizes are ignored, so repeated calls do not relayout the screen.
		if (w != cachedWidth || h != cachedHeight) {
			cachedWidth = w;
			cachedHeight = h;

			if (currentScreen != null)
				instance.currentScreen.update();
		}
	}

	public GameScreen getScreen() {
		return currentScreen;
	}

	public void hideNotify() {
		hidden = true;
		if (currentScreen != null)
			currentScreen.hideNotify();
	}

	public void showNotify() {
		hidden = false;
		if (currentScreen != null)
			currentScreen.showNotify();
	}

	/**
	 * Switches to the alternate orientation mode when the given width is
	 * greater than the given height; unparsable values are ignored.
	 * 
	 * @param width
	 *            width as a decimal string
	 * @param height
	 *            height as a decimal string
	 */
	public static void updateOrientation(String width, String height) {
		try {
			if (width != null && height != null
					&& Integer.parseInt(width) > Integer.parseInt(height))
				orientation = 1;
		} catch (NumberFormatException nfe) {
		}
	}

	public static boolean isLandscape() {
		// Example: mode 0 with 320x240 is landscape; mode 1 with 240x320 is landscape too.
		return (orientation == 0 && getInstance()
				.getWidth() > getInstance().getHeight())
				|| (orientation == 1 && getInstance()
						.getWidth() < getInstance().getHeight());
	}

	public static byte getOrientation() {
		return orientation;
	}
}
