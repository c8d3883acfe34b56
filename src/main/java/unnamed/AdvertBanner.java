/*
 * Shows one banner over the canvas in one of three layouts, chosen when it is built: an image
 * under a white top bar, an image inside a bordered text box, or the text box alone when there is
 * no advert. init must run first, because layout reads the static font, text and button images it
 * stores. show creates the single static instance, lays it out and resumes a timer chain that
 * moves the highlighted dot and repaints; draw paints it, pause stops the chain and dispose drops
 * the instance. A later show reuses an existing instance and ignores its argument until dispose
 * has cleared it. A touch that is pressed and released on the image, or the key 8 or 2001, sends
 * the held advert through the network dispatcher.
 */
package unnamed;

import com.belrarix.foreca.shared.comms.response.AdvertResponse;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AdvertBanner 
 extends TouchRegion {
 	
 	/**
 	 * Index of the highlighted dot, kept in 0..maxFrames-1 by the timer task.
 	 */
 	private int frame = 0;
 	private final int maxFrames = 5;
 	private final long frameDelay = 400;
 	
 	/**
 	 * Set by the timer thread when frame reaches 2 and read by paint, so it is volatile. While it
 	 * is true, paint draws only the dots; layout and resume clear it.
 	 */
 	private volatile boolean busy = false;
 	
	private int buttonsY;
	private int buttonsX;
	private int textX;
	private int textY;
	private static Image buttonImage = null;
	private static Image selectedButtonImage = null;
	private static String text;
	private Image image;
	private static RfbFont font;
	private AdvertResponse advert;
	
	private int boxHeight;
	private int boxWidth;
	private int boxX;
	private int boxY;
	private int imageX;
	private int imageY;
	/**
	 * The region is static and set by setClip. The constructor fills in width and height from the
	 * canvas only while height is still 0; x and y then stay 0.
	 */
	private static int x;
	private static int y;
	private static int width;
	private static int height;
	/**
	 * Holds two stripe images keyed by width; a third distinct width takes the first slot.
	 */
	private static final Image[] patternCache = new Image[2];
	private static final int[] patternWidthCache = new int[2];
	private static Image pattern;
	private static Timer timer = new Timer();
	private static TimerTask task;
	private int barHeight;
	private byte mode;
	
	private static byte MODE_FULL = 0;
	private static byte MODE_COMPACT = 1;
	private static byte MODE_TEXT = 2;

	private static AdvertBanner instance;
	private static boolean paused;
	
	public static void init(RfbFont font, 
			String text, 
			Image buttonImage, 
			Image selectedButtonImage){
		
		AdvertBanner.buttonImage = buttonImage;
		AdvertBanner.selectedButtonImage = selectedButtonImage;
		
		AdvertBanner.font = font;
		AdvertBanner.text = text;
	}
	
	private static AdvertBanner getInstance(AdvertResponse advert){
		if (instance == null){
			instance = new AdvertBanner(advert);
		}
		return instance;
	}
	
	/**
	 * The image is decoded from the advert's imageData bytes. An ad id of 32 selects the boxed
	 * layout and any other id selects the bar layout. A null advert leaves image null and selects
	 * the text-only layout.
	 */
	private AdvertBanner(AdvertResponse advert){
		if (advert != null){
		
			this.advert = advert;
			this.image = Image.createImage(
					advert.getAdvert().imageData, 
					0, 
					advert.getAdvert().imageData.length);
			
			if (advert.getAdId() == 32){
				mode = MODE_FULL;
			} else {
				mode = MODE_COMPACT;
			}
		} else {
			mode = MODE_TEXT;
		}
		
		if (height == 0){
			width = GameCanvas.getInstance().getWidth();
			height = GameCanvas.getInstance().getHeight();
		}
    }

	public static void refresh(){
		if (instance != null){
			instance.layout();
		}
	}
	
	public static void setClip(int x, int y, int width, int height){
		AdvertBanner.x = x;
		AdvertBanner.y = y;
		AdvertBanner.width = width;
		AdvertBanner.height = height;
		
		refresh();
	}
    /**
     * Returns the stripe image for the current width, taking it from the cache when a slot already
     * holds that width. Otherwise it claims the first empty slot and builds the image. For width
     * 240 the pixel array is 240 * 10 = 2400 ints.
     */
    private Image buildPattern() {
    	
    	int i = 0;
    	int step = 10;
    	
    	for(i = 0; i < patternWidthCache.length; i++){
	    	int cachedWidth = patternWidthCache[i];
	    	if (cachedWidth == width){
	    		return patternCache[i];
	    	} else if (cachedWidth == 0){
	    		patternWidthCache[i] = width;
	    		break;
	    	}
    	}
    	// every cache slot is taken by another width: the first slot is built again for this one
    	if (i == patternWidthCache.length){
    		i = 0;
    		patternWidthCache[i] = width;
    	}

		// Builds a checkerboard of transparent and opaque black pixels, 10 rows tall, with the
		// colours swapping every row. The inner loop writes two pixels per step, the second only
		// while it is inside the row, so an odd width fits the pixel array.
		int[] pixels = new int[width * step];
		int idx = 0;
		int colA = 0x00000000;
		int colB = 0xFF000000;
		int tmp;
		for (int y = 0; y < step; y++) {
		    for (int x = 0; x < width; x += 2) {
		        pixels[idx++] = colA;
		        if (x + 1 < width) {
		            pixels[idx++] = colB;
		        }
		    }
		    tmp = colA;
		    colA = colB;
		    colB = tmp;
		}

		pattern = Image.createRGBImage(pixels, width, step, true);
		patternCache[i] = pattern;
		return pattern;
    }

    /**
     * Copies the static region into the touch bounds, then places the box, image, text and dot row
     * for the mode. It must not run before init, because it reads font, text and buttonImage.
     */
    public void layout(){
    	setWidth(width);
    	setHeight(height);
    	setX(x);
    	setY(y);

		int stringWidth = font.stringWidth(text);
	
		if (mode == MODE_FULL){
			
			boxX = 2;  
			boxWidth = getWidth() - 4;
			// Worked example: for a 100 px image, 8 px buttons and a 12 px font, the box height is
			// 100 + 8 + 12 + 14 + 4 = 138. In a 320 px region that gives boxY = 91, with the image
			// starting at 95.
			boxHeight = image.getHeight() + 
					buttonImage.getHeight() +
    			font.getHeight() + (4 + 5 + 5) + 4;
			// The box is centred vertically; boxY goes negative when the box is taller than the
			// region.
			boxY = (getHeight() - boxHeight)/2;
			imageX = (width - image.getWidth())/2;
			imageY = boxY + 2 + 2;
			textX = getX() + (getWidth() - stringWidth)/2;
			textY = imageY + image.getHeight() + 4;
			
			buttonsX = (getWidth() - (buttonImage.getWidth() * 5))/2;
			buttonsY = textY + font.getHeight() + 4;
			
		} else if (mode == MODE_COMPACT){
			// In this layout the box spans the whole canvas. The text sits 2 px from the left and
			// the dots are right-aligned with a 2 px margin, both centred vertically in the bar.
			// The image starts 4 px below the bar.
			boxX = 0; 
			boxY = 0; 
			boxWidth = GameCanvas.getInstance().getWidth();
			boxHeight = GameCanvas.getInstance().getHeight();
		
			barHeight = ResourceBank.getImage(2).getHeight();
					
			textX = 2;
			textY = (barHeight - font.getHeight()) / 2;
			buttonsX = getWidth() - (buttonImage.getWidth() * 5) - 2;
			buttonsY = (barHeight - buttonImage.getHeight()) / 2;
			imageX = (width - image.getWidth())/2;
			imageY = barHeight + 4;
		} else {
			// Same stack as the boxed layout without the image, with 10 px of inner padding
			// instead of 14.
			boxX = 2;  
			boxWidth = getWidth() - 4;
			boxHeight = buttonImage.getHeight() + 
				font.getHeight() + (4 + 3 + 3) + 4;
			boxY = (getHeight() - boxHeight)/2;
			textX = getX() + (getWidth() - stringWidth)/2;
			textY = boxY + 2 + 2;
			buttonsX = (getWidth() - (buttonImage.getWidth() * 5))/2;
			buttonsY = textY + font.getHeight() + 4;
		
			
		}
		// Cleared so that the next paint draws the full content again, not just the dots.
		busy = false;
		pattern = buildPattern();
	}

    /**
     * When not busy, paint draws the content for the mode. An image wider than the canvas switches
     * the banner to the text-only layout for good: advert is dropped, so handleKey no longer
     * dispatches, and layout runs again before the text is painted. The dot row is drawn on every
     * call.
     */
    public void paint(Graphics g) {
    	if (!busy){
    		if (mode == MODE_FULL){
    			if (image.getWidth() > GameCanvas.getInstance().getWidth()){
					advert = null;
					mode = MODE_TEXT;
					layout();
					paintText(g);
				} else {
					paintPartial(g);
				}
    		} else if (mode == MODE_COMPACT){
    			if (image.getWidth() > GameCanvas.getInstance().getWidth()){
					advert = null;
					mode = MODE_TEXT;
					layout();
					paintText(g);
				} else {
    				paintImageMode(g);
				}
    		} else {
    			paintText(g);
    		}
    	}
    	
    	g.setClip(boxX,   
                boxY,   
                boxWidth,   
                boxHeight);   
    	for (int i = 0; i < maxFrames; i++){
    		Image image = buttonImage;
    		// Example: with frame 2, 8 px buttons and buttonsX 100, the selected image is drawn at
    		// x 116.
    		if (i == frame){
    			image = selectedButtonImage;
    		}
    		g.drawImage(image, 
    				buttonsX + (i * buttonImage.getWidth()), 
    				buttonsY, 
    				Graphics.TOP|Graphics.LEFT);
    	}
    }
 
    /**
     * Fills a white bar from the top-left corner, barHeight + 2 px tall, then draws the image
     * below it and the text inside it. recordView is called on every paint that is not busy,
     * including the timer's repaints.
     */
    private void paintImageMode(Graphics g){
    	
    	g.setClip(x, y, width, height);
    	
    	g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, barHeight + 2);
        
    	g.drawImage(image, imageX, imageY, 
				Graphics.TOP|Graphics.LEFT);
    	 
		font.drawString(g, textX, textY, text, 
	    		Graphics.TOP|Graphics.LEFT);
		
		AdvertQueue.recordView(advert);
    }
    
    /**
     * Paints the text box first, then clips the image to the box width minus 4 so that it stays
     * inside the border.
     */
    private void paintPartial(Graphics g){
    	
		paintText(g);
		
		g.setClip(imageX,   
				imageY,   
                boxWidth - 2 - 2,   
                boxHeight);   
		
		g.drawImage(image, imageX, imageY, 
				Graphics.TOP|Graphics.LEFT);
		
		AdvertQueue.recordView(advert);
    }
	/**
	 * Draws the stripes over the whole region, then the white box. Two blue outlines follow, the
	 * outer one a pixel outside the box, then a red one a pixel inside, and the text last.
	 */
	private void paintText(Graphics g) {
    		g.setClip(x, y, width, height);
	    	paintStripes(g);
	    	g.setColor(0xFFFFFF);
	        g.fillRect(boxX,   
	                   boxY,   
	                   boxWidth,   
	                   boxHeight);
	        
	        g.setColor(0x2DA7DA);
	        g.drawRect(boxX - 1, boxY - 1, 
	        		boxWidth  + 1, boxHeight + 1);
	        g.setColor(0x2DA7DA);
	        g.drawRect(boxX, boxY, 
	        		boxWidth  - 1, boxHeight - 1);
	        g.setColor(0xF83726);
	        g.drawRect(boxX + 1, boxY + 1, 
	        		boxWidth  - 3, boxHeight - 3);
	    
	        font.drawString(g, textX, textY, text, 
	        		Graphics.TOP|Graphics.LEFT);
    }
	/**
	 * Tiles the 10-row pattern down from y 0 while y is below height, always at x 0. A height of
	 * 320 takes 32 draws.
	 */
	private void paintStripes(Graphics g) {
		
		int y = 0;
		while(y < height){
			g.drawImage(pattern,0, y, 
					Graphics.TOP|Graphics.LEFT);
			y+= 10;
		}
    }

	/**
	 * Returns whether a banner existed to paint.
	 */
	public static boolean draw(Graphics g) {
		if (instance != null){
			instance.paint(g);
			return true;
		}
		return false;
	}

	public static synchronized void show(AdvertResponse advert) {
		getInstance(advert);
		instance.layout();
		resume();
	}
		
	
	private static synchronized void start(){
		// Each run advances the frame, repaints, and schedules the next run, so the animation
		// stops once paused is set. A task still pending is cancelled first, so only one chain runs.
		if (task != null){
			task.cancel();
		}
		task = new TimerTask(){
			public void run() {
				if (instance == null){
					return;
				}
				instance.frame++;
				
				// Because busy turns on at the second tick, full content is repainted only for
				// about 800 ms after show or resume; after that only the dots animate.
				if (instance.frame == 2){
					instance.busy = true;
				}
				if (instance.frame >= instance.maxFrames){
					instance.frame = 0;
				}
				
				GameCanvas.repaintNow();
				
				start();
			}
    	};
    	if (!paused){
    		// When paused, the new task is created but never scheduled, which ends the chain.
    		timer.schedule(task, instance.frameDelay);
    	}
	}
	
	/**
	 * A tick that is already scheduled still runs once more, advancing the frame and repainting.
	 */
	public static synchronized void pause() {
		if (instance != null){
			paused = true;
		}
	}

	public static synchronized void resume() {
		if (instance != null){
			instance.busy = false;
			paused = false;
			GameCanvas.repaintNow();
			start();
		}
	}
	/**
	 * Any tick still pending finds instance null and returns without rescheduling.
	 */
	public static synchronized void dispose() {
		pause();
		instance = null;
	}

	public static boolean isShowing() {
		return instance != null;
	}

	public static AdvertBanner getCurrent() {
		return instance;
	}

	/**
	 * The first parameter is ignored and the static instance is used, not this. While an advert is
	 * held every key is consumed, but only 8 or 2001 dispatch it.
	 */
	public boolean handleKey(int x, int key) {
		if ((instance != null) && (instance.advert != null)){
			if (key == 8 
				|| key == 2001){
				AppContext.getNetwork().dispatch(
						instance.advert.getAdvert(), 
						AdvertQueue.getInstance());
			}
			return true;
		}
		return false;
	}

	public boolean onDrag(int x, int y) {
		return false;
	}

	/**
	 * A press counts only inside the image bounds, and the point is stored for the isNear check on
	 * release. A miss resets pressX to 0.
	 */
	public boolean onPress(int x, int y) {

		if (image != null && instance.pressAt( 
				x, 
				y, 
				imageX, 
				imageY, 
				image.getWidth(), 
				image.getHeight())){
			this.pressX = x;
			this.pressY = y;
			return true;
		} else {
			this.pressX = 0;
			return false;
		}
	}

	/**
	 * A release within 10 px tolerance of the press is handled as key 8, which dispatches the
	 * advert.
	 */
	public boolean onRelease(int x, int y) {
		if (isNear(x, y, 10)){
			handleKey(0, 8);
			return true;
		} else {
			return false;
		}
	}
}
