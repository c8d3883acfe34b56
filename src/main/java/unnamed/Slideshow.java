/*
 * Shows one slide from a static slide array, shared by every instance, and advances it on a timer.
 * startSlideshow schedules a single task 2 seconds out. When that task runs it steps to the next
 * slide, pushes that slide's colour to the target panel, repaints and calls startSlideshow again,
 * forming a chain until pauseTimer or stopSlideshow drops the timer. FIRE toggles between running
 * and paused, and LEFT or RIGHT step manually only while no timer exists.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Slideshow extends TouchRegion {

	private static ImageData[] slides;

	private static SplitPanel slideTarget;

	/**
	 * Wraps around: with 3 slides, next from 2 gives 0 and previous from 0 gives 2.
	 */
	private static int currentIndex;

	private static Timer timer = null;

	private static boolean paused;

	public Slideshow(ImageData[] slides) {
		Slideshow.slides = slides;
		currentIndex = 0;
	}

	public void paint(Graphics g) {
		ImageData[] slides = Slideshow.slides;
		if (slides == null)
			return;

		g.setColor(16777215);
		g.fillRect(getX(), getY(), getWidth(), getHeight());

		byte[] imageBytes = slides[currentIndex].getData();
		Image top = Image.createImage(imageBytes, 0, imageBytes.length);

		// Anchor 20 is TOP | LEFT.
		g.drawImage(top, getX(), getY(), 20);
	}

	public static boolean isPaused() {
		return paused;
	}

	public boolean handleKey(int gameAction, int keyCode) {
		if (keyCode == GameCanvas.FIRE) {
			if (timer != null)
				pauseTimer();
			else {
				startSlideshow(slides, slideTarget);
				paused = false;
			}
		} else if (timer == null) {
			if (keyCode == GameCanvas.LEFT) {
				showPreviousSlide();
				MainScreen.setDateTime(slideTarget, slides[currentIndex]
						.getColor());
				GameCanvas.getInstance().repaint();
			} else if (keyCode == GameCanvas.RIGHT) {
				showNextSlide();
				MainScreen.setDateTime(slideTarget, slides[currentIndex]
						.getColor());
				GameCanvas.getInstance().repaint();
			}
		}
		return false;
	}

	public boolean onDrag(int x, int y) {
		return false;
	}

	public boolean onPress(int x, int y) {
		return false;
	}

	public boolean onRelease(int x, int y) {
		return false;
	}

	public static void showNextSlide() {
		currentIndex++;
		if (currentIndex >= slides.length)
			currentIndex = 0;
	}

	public static void showPreviousSlide() {
		currentIndex--;
		if (currentIndex < 0)
			currentIndex = slides.length - 1;
	}

	public static synchronized void startSlideshow(ImageData[] slides,
			SplitPanel target) {
		// With fewer than two slides nothing is stored and no timer starts.
		if (slides.length <= 1)
			return;

		Slideshow.slides = slides;
		Slideshow.slideTarget = target;

		if (timer == null)
			timer = new Timer();

		TimerTask task = new TimerTask() {
			// The task keeps the array and target that were current when it was scheduled.
			private final ImageData[] slides = Slideshow.slides;

			private final SplitPanel target = Slideshow.slideTarget;

			public void run() {
				// Same monitor as the static synchronized methods, so a pause or stop cannot
				// interleave with a step.
				synchronized (Slideshow.class) {
					// A pause or stop while this task waited to run has dropped the timer.
					if (timer == null)
						return;
					Slideshow.showNextSlide();
					if (slides == null || slides.length <= 1)
						return;

					MainScreen.setDateTime(target, slides[getCurrentIndex()]
							.getColor());
					GameCanvas.getInstance().repaint();
					Slideshow.startSlideshow(slides, target);
				}
			}
		};
		timer.schedule(task, 2000);
	}

	private static synchronized void pauseTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			paused = true;
		}
	}

	public static synchronized void stopSlideshow() {
		paused = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
			// Slides and target are cleared only if a timer was running; after a pause they
			// remain.
			slides = null;
			slideTarget = null;
		}
	}

	public static int getCurrentIndex() {
		return currentIndex;
	}

}
