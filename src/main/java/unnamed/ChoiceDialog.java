/*
 * Shows a modal two-button prompt. layout sizes and centres a box for the wrapped title and two
 * image buttons. paint draws a striped backdrop once, then the box, buttons, labels, focus ring
 * and text. Keys and touches move the choice between left and right, and FIRE, actions 2001 and
 * 2002, or a release over the region pass the event to the listener given to setListener, tagged
 * with its id. layout must run before paint and the input handlers, since it sets every position
 * and the screen size they read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceDialog extends TouchRegion
{
    private final Image buttonImage;
    private final String title;
    private final String leftLabel;
    private final String rightLabel;
    private final RfbFont bodyFont = Fonts.getDerivedFont();
    private final RfbFont labelFont = Fonts.getOnlyFont();
    /**
     * Set whenever an event has been passed on to the listener.
     */
    private boolean changed;
    /**
     * Title broken into lines by layout; its labels vector holds one String per line.
     */
    private LabelList textBlock;
    private int buttonY;
    /**
     * leftButtonX is the left button's left edge, but rightButtonX is the right button's right
     * edge, matching the anchors used when drawing each image.
     */
    private int leftButtonX;
    private int rightButtonX;
    /**
     * Cached 10-row stripe tile, built lazily at the current screen width and cleared by layout.
     */
    private Image backBuffer;
    /**
     * Stops the stripes from being redrawn on every paint until the next layout.
     */
    private boolean backgroundPainted;
    /**
     * False means the left button has focus, so the dialog starts on the left choice.
     */
    private boolean rightSelected;
    private int width;
    private int height;
    private KeyListener listener;
    private byte listenerId;

    public ChoiceDialog(String title, String leftLabel, String rightLabel)
    {
        buttonImage = ResourceBank.getImage(7);
        this.title = title;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        setFocusable(true);
    }

    public void layout()
    {
        width = GameCanvas.getInstance().getWidth();
        height = GameCanvas.getInstance().getHeight();

        // The dialog takes 9/10 of the screen width
        int dialogWidth = (width * 9) / 10;

        // Wrap the title to fit inside the dialog
        textBlock = TextWrapper.wrapString(title, labelFont, dialogWidth - 12);

        // Total the dialog height: text lines, button and three gaps
        int dialogHeight = (textBlock.labels.size() * (labelFont.getHeight() + 2)) + buttonImage.getHeight() + bodyFont.getHeight() * 3;

        // Place the dialog so it's in the centre of the screen
        int dialogX = (width - dialogWidth) / 2;
        int dialogY = (height - dialogHeight) / 2;

        // Place button relative to bottom of dialog.
        buttonY = dialogY + dialogHeight - buttonImage.getHeight() - bodyFont.getHeight();

        // Place button according to image width.
        int buttonGap = ((dialogWidth - 2 * buttonImage.getWidth()) / 3) + 3;
        // Example: width 240 gives dialogWidth 216 and dialogX 12; a 60-pixel button image makes
        // buttonGap (216 - 120) / 3 + 3 = 35, so leftButtonX = 47 and rightButtonX = 193.
        leftButtonX = dialogX + buttonGap;
        rightButtonX = dialogX + dialogWidth - buttonGap;

        // Dropping the cached tile and the painted flag makes the next paint rebuild the backdrop
        // at the new screen width.
        backBuffer = null;
        backgroundPainted = false;

        // The region's bounds become the dialog box, which the paint helpers read back through
        // getX, getY, getWidth and getHeight.
        setBounds(dialogX, dialogY, dialogWidth, dialogHeight);
    }

    public void paint(Graphics graphics)
    {
        // The clip covers the whole screen because the stripes span everything, not just the
        // dialog box.
        graphics.setClip(0, 0, width, height);
        // Nothing is drawn while the dialog isn't selected; layers go backdrop, fill, border,
        // buttons, focus ring, then text, so each later one sits on top.
        if(isSelected())
        {
            if(!backgroundPainted)
            {
                paintStripes(graphics);
                backgroundPainted = true;
            }
            paintDimmer(graphics);
            paintBorder(graphics);
            paintButtons(graphics);
            paintFocus(graphics);
            paintText(graphics);
        }
    }

    private Image createStripeImage()
    {
        if(backBuffer == null)
        {
            // Row-major ARGB pixels, 10 rows of width each; the inner loop writes exactly width
            // values per row, with a final unpaired pixel when width is odd.
            int[] stripeBuffer = new int[width * 10];

            // Checkerboard of transparent and black pixels
            int colourA = 0;
            int colourB = 0xFF000000;
            int index = 0;
            for(int row = 0; row < 10; row++)
            {
                for(int col = 0; col < width; col += 2)
                {
                    stripeBuffer[index++] = colourA;
                    if(col + 1 < width)
                    {
                        stripeBuffer[index++] = colourB;
                    }
                }

                // Flip colours
                int temp = colourA;
                // Swapping the colours every row shifts each row by one pixel, giving a
                // checkerboard rather than vertical stripes.
                colourA = colourB;
                colourB = temp;
            }
            // Passing true keeps the alpha channel, so the zero pixels stay transparent and the
            // screen beneath shows through every other pixel.
            backBuffer = Image.createRGBImage(stripeBuffer, width, 10, true);
        }
        return backBuffer;
    }

    private void paintText(Graphics graphics)
    {
        int centreX = width / 2;
        // The first line starts one font height below the box top, and each following line sits
        // font height plus 2 lower.
        int lineY = this.getY() + bodyFont.getHeight();
        int lineHeight = bodyFont.getHeight() + 2;

        for(int row = 0; row < textBlock.labels.size(); row++)
        {
            String line = (String)textBlock.labels.elementAt(row);
            bodyFont.drawString(graphics, centreX, lineY + (lineHeight * row), line, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintButtons(Graphics graphics)
    {
        graphics.drawImage(buttonImage, leftButtonX, buttonY, Graphics.TOP | Graphics.LEFT);
        // Anchoring by the right edge at rightButtonX makes the two buttons mirror each other
        // inside the box.
        graphics.drawImage(buttonImage, rightButtonX, buttonY, Graphics.TOP | Graphics.RIGHT);


        // Draw label text
        int labelY = buttonY + (buttonImage.getHeight() / 2);
        // Labels are centred on each image: the left one from its left edge plus half the width,
        // the right one from its right edge minus half.
        int leftLabelX = leftButtonX + (buttonImage.getWidth() / 2);
        int rightLabelX = rightButtonX - (buttonImage.getWidth() / 2);

        labelFont.drawString(graphics, leftLabelX, labelY, leftLabel, Graphics.VCENTER | Graphics.HCENTER);
        labelFont.drawString(graphics, rightLabelX, labelY, rightLabel, Graphics.VCENTER | Graphics.HCENTER);
    }

    private void paintFocus(Graphics graphics)
    {
        int highlightX;
        if(!rightSelected)
        {
            highlightX = leftButtonX;
        }
        else
        {
            // rightButtonX is a right edge, so subtracting the image width gives the right
            // button's left edge.
            highlightX = rightButtonX - buttonImage.getWidth();
        }

        // Paint the focus ring
        graphics.setColor(0xFF);
        int arc = 9;
        // Draws two rings, 1 and 2 pixels outside the button; width + 2*ring - 1 puts each ring's
        // right side ring pixels beyond the image's last column.
        for(int ring = 1; ring < 3; ring++)
        {
            graphics.drawRoundRect(highlightX - ring, buttonY - ring, buttonImage.getWidth() + (2 * ring) - 1, buttonImage.getHeight() + (2 * ring) - 1, arc, arc);
        }
    }

    private void paintDimmer(Graphics graphics)
    {
        graphics.setColor(0x333333);
        // Inset by one pixel so the fill stays inside the border drawn next.
        graphics.fillRect(getX() + 1, getY() + 1, getWidth() - 1, getHeight() - 1);
    }

    private void paintBorder(Graphics graphics)
    {
        graphics.setColor(0xFFFFFF);
        // Three round rectangles, each shrunk by one pixel per side, form a 3-pixel white frame.
        for(int ring = 0; ring < 3; ring++)
        {
            graphics.drawRoundRect(this.getX() + ring, this.getY() + ring, this.getWidth() - (2 * ring), this.getHeight() - (2 * ring), 5, 5);
        }
    }

    private void paintStripes(Graphics graphics)
    {
        graphics.setClip(0, 0, width, height);

        // Tiles the 10-row stripe image down the full height; the last tile may run past the
        // bottom and is clipped.
        for(int y = 0; y < height; y += 10)
        {
            graphics.drawImage(createStripeImage(), 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean isLeftSelected()
    {
        return !rightSelected;
    }


    /**
     * Always returns true, so every key is consumed while the dialog has input. LEFT and RIGHT
     * repaint only when the choice actually moves. setListener must have been called before FIRE,
     * 2001 or 2002 arrives.
     */
    public boolean handleKey(int keyCode, int gameAction)
    {
        if((gameAction == Canvas.LEFT) && rightSelected)
        {
            rightSelected = false;
            GameCanvas.repaintNow();
        }
        else if((gameAction == Canvas.RIGHT) && !rightSelected)
        {
            rightSelected = true;
            GameCanvas.repaintNow();
        }
        else if(gameAction == Canvas.FIRE)
        {
            listener.handleKey(keyCode, gameAction, listenerId);
            changed = true;
        }
        else if(gameAction == 2001)
        {
            // 2001 forces the left choice and 2002 the right before notifying, so isLeftSelected
            // already reports the forced choice inside the listener.
            rightSelected = false;
            listener.handleKey(keyCode, gameAction, listenerId);
            changed = true;
        }
        else if(gameAction == 2002)
        {
            rightSelected = true;
            listener.handleKey(keyCode, gameAction, listenerId);
            changed = true;
        }
        return true;
    }

    public boolean onDrag(int x, int y)
    {
        // Drags are never consumed.
        return false;
    }

    public boolean onPress(int x, int y)
    {
        // Both hit boxes use the button image size, and the right one starts at rightButtonX minus
        // the image width. A press only moves focus; the listener is told on release.
        if(pressAt(x, y, leftButtonX, buttonY, buttonImage.getWidth(), buttonImage.getHeight()))
        {
            rightSelected = false;
            return true;
        }
        if(pressAt(x, y, rightButtonX - buttonImage.getWidth(), buttonY, buttonImage.getWidth(), buttonImage.getHeight()))
        {
            rightSelected = true;
            return true;
        }
        return false;
    }

    public boolean onRelease(int x, int y)
    {
        // If isNear accepts the point with a margin of 10, the release is sent to the listener as
        // FIRE with key code 0; a repaint is requested only when the listener returns true.
        if(isNear(x, y, 10))
        {
            if(listener.handleKey(0, Canvas.FIRE, listenerId))
            {
                GameCanvas.requestRepaint();
            }
            changed = true;
            return true;
        }
        return false;
    }

    /**
     * id is handed back with every event, so one listener can tell this dialog apart from its
     * other sources.
     */
    public void setListener(KeyListener handler, byte id)
    {
        listener = handler;
        listenerId = id;
    }
}
