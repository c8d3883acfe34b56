/*
 * Lays out an optional left and right panel as a bar along the bottom edge in portrait or the
 * right edge in landscape, sized to the larger panel. It can draw a title and subtitle image in
 * the gap between the panels. Keys 2001 and 2002 go to a chosen panel, other keys go to whichever
 * panel's menu is selected, and touches try the left panel and then the right. After input is
 * handled, reset sets each panel's shown text from its subtitle, hint or title according to which
 * panel is selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SplitPanel extends TouchRegion implements ScreenComponent
{

    private Menuable leftPanel;
    private Menuable rightPanel;
    private String title;
    private String subtitle;
    private RfbFont font;
    private ImageView titleSprite;

    public SplitPanel(Menuable leftPanel, Menuable rightPanel, RfbFont font)
    {
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.font = font;
    }

    public void refresh()
    {
        // Landscape builds a full-height bar at the right edge; portrait builds a full-width bar
        // at the bottom.
        if (GameCanvas.isLandscape())
        {
            layoutHorizontal(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
        } else
        {
            layoutVertical(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
        }

        // The title is rebuilt after layout because its size comes from the bar and panel sizes.
        refreshTitle();

        reset();
    }

    private void layoutHorizontal(int x, int y, int width, int height)
    {
        // Both panels lay out in the full area, and the bar takes the wider of them, or 0 if
        // neither exists.
        setWidth(0);
        if (leftPanel != null)
        {
            leftPanel.setLayout(x, y, width, height, true);
            setWidth(leftPanel.getWidth());
        }
        if (rightPanel != null)
        {
            rightPanel.setLayout(x, y, width, height, true);
            if (rightPanel.getWidth() > getWidth())
            {
                setWidth(rightPanel.getWidth());
            }
        }
        // Pins the bar to the right edge, e.g. screen width 320 and panel width 60 give x 260.
        super.setBounds(width - getWidth(), 0, getWidth(), height);
    }

    private void layoutVertical(int x, int y, int width, int height)
    {
        setHeight(0);
        if (leftPanel != null)
        {
            leftPanel.setLayout(x, y, width, height, false);
            setHeight(leftPanel.getHeight());
        }
        if (rightPanel != null)
        {
            rightPanel.setLayout(x, y, width, height, false);
            if (rightPanel.getHeight() > getHeight())
            {
                setHeight(rightPanel.getHeight());
            }
        }
        // Pins the bar to the bottom edge, as tall as the taller panel.
        super.setBounds(0, height - getHeight(), width, getHeight());
    }

    public void paint(Graphics g)
    {
        g.setClip(getX(), getY(), getWidth(), getHeight());
        // Without a title the bar is filled gray; with one, only the title image is drawn behind
        // the panels.
        if (title == null)
        {
            g.setColor(0xd8d8d8);
            g.fillRect(getX(), getY(), getWidth(), getHeight());
        } else
        {
            titleSprite.paint(g);
        }
        if (leftPanel != null)
        {
            leftPanel.paint(g);
        }
        if (rightPanel != null)
        {
            rightPanel.paint(g);
        }
    }

    private void refreshTitle()
    {
        if (title == null)
        {
            return;
        }
        if (GameCanvas.isLandscape())
        {
            buildVerticalTitleBar();
        } else
        {
            buildTitleBar();
        }
    }

    private void buildTitleBar()
    {
        // At least one panel must exist, since its height sets the title height.
        Menuable buttonUsedForMeasurements = leftPanel != null ? leftPanel : rightPanel;
        // The title width is what the panels leave, e.g. 240 - 60 - 60 = 120; Image.createImage
        // rejects a width of 0 or less.
        int width = getWidth();
        if (leftPanel != null)
        {
            width -= leftPanel.getWidth();
        }
        if (rightPanel != null)
        {
            width -= rightPanel.getWidth();
        }
        int height = buttonUsedForMeasurements.getHeight();

        Image im = Image.createImage(width, height);
        Graphics g = im.getGraphics();
        g.setColor(0xd8d8d8);
        g.fillRect(0, 0, width, height);

        // Text is drawn only when both title and subtitle are set, and the subtitle starts 3
        // pixels inside the title's line height.
        if (title != null && subtitle != null)
        {
            int titleX = (width - font.stringWidth(title)) / 2;
            int subtitleX = (width - font.stringWidth(subtitle)) / 2;

            font.drawString(g, titleX, 0, title, Graphics.TOP
                    | Graphics.LEFT);
            font.drawString(g, subtitleX, font.getHeight() - 3, subtitle,
                    Graphics.TOP | Graphics.LEFT);
        }

        titleSprite = new ImageView(im);
        // The title starts right after the left panel, or at 0 without one.
        int x = leftPanel != null ? buttonUsedForMeasurements.getWidth() : 0;
        int y = buttonUsedForMeasurements.getY();

        titleSprite.setBounds(x, y, width, height);
    }

    private void buildVerticalTitleBar()
    {
        Menuable buttonUsedForMeasurements = leftPanel != null ? leftPanel : rightPanel;
        int height = getHeight();
        if (leftPanel != null)
        {
            height -= leftPanel.getHeight();
        }
        if (rightPanel != null)
        {
            height -= rightPanel.getHeight();
        }
        // The title length here runs along the bar's height, and its thickness is the measuring
        // panel's width.
        int width = buttonUsedForMeasurements.getWidth();

        // Drawn with width and height swapped, then rotated 270 degrees so the text reads upward
        // along the vertical bar.
        Image im = Image.createImage(height, width);
        Graphics g = im.getGraphics();
        g.setColor(0xd8d8d8);
        g.fillRect(0, 0, height, width);

        if (title != null && subtitle != null)
        {
            int titleX = (height - font.stringWidth(title)) / 2;
            int subtitleX = (height - font.stringWidth(subtitle)) / 2;

            font.drawString(g, titleX, 0, title, Graphics.TOP
                    | Graphics.LEFT);
            font.drawString(g, subtitleX, font.getHeight() - 3,
                    subtitle, Graphics.TOP | Graphics.LEFT);
        }

        titleSprite = new ImageView(Image.createImage(im, 0, 0, height,
                width, Sprite.TRANS_ROT270));
        int x = buttonUsedForMeasurements.getX();
        // The title starts below the right panel's height, or at 0 without a right panel.
        int y = rightPanel != null ? rightPanel.getHeight() : 0;
        titleSprite.setBounds(x, y, width, height);
    }

    public void setTitles(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
        // Builds the title from the current bar and panel sizes, which refresh sets.
        refreshTitle();
    }

    public boolean handleKey(int keyCode, int gameAction)
    {
        // 2001 / 2002 are the left / right soft choices
        if (gameAction == 2001)
        {
            // Key 2001 targets the left panel, with the right as the other panel; 2002 does the
            // reverse.
            return routeInput(keyCode, gameAction, rightPanel, leftPanel);
        } else if (gameAction == 2002)
        {
            return routeInput(keyCode, gameAction, leftPanel, rightPanel);
        }
        // Other keys go to the selected menu, and the left panel's menu is checked first.
        if (leftPanel != null && leftPanel.getMenu() != null && leftPanel.getMenu().isSelected())
        {
            boolean b = leftPanel.getMenu().handleKey(keyCode, gameAction);
            reset();
            return b;
        }
        if (rightPanel != null && rightPanel.getMenu() != null && rightPanel.getMenu().isSelected())
        {
            boolean b = rightPanel.getMenu().handleKey(keyCode, gameAction);
            reset();
            return b;
        }
        return false;
    }

    private boolean routeInput(int keyCode, int gameAction, Menuable otherPanel, Menuable targetPanel)
    {
        // If the other panel's menu is open, the key only unfocuses it and is consumed, e.g. 2001
        // while the right menu is open closes that menu.
        if (otherPanel != null && otherPanel.getMenu() != null && otherPanel.getMenu().isSelected())
        {
            otherPanel.getMenu().setFocused(false);
            reset();
            return true;
        }
        if (targetPanel != null && targetPanel.getMenu() != null)
        {
            boolean b = targetPanel.getMenu().handleKey(keyCode, gameAction);
            if (b)
            {
                reset();
            }
            return b;
        } else if (targetPanel != null)
        {
            // A panel without a menu handles the key itself, and reset is not called then.
            return targetPanel.handleKey(keyCode, gameAction);
        }
        return false;
    }

    public boolean isDone()
    {
        // True as soon as either panel reports a selection.
        return (leftPanel != null && leftPanel.isSelected())
                || (rightPanel != null && rightPanel.isSelected());
    }

    public boolean onDrag(int x, int y)
    {
        return false;
    }

    public boolean onPress(int x, int y)
    {
        // The left panel gets the first chance, and the first panel to accept the press ends the
        // search.
        if (leftPanel != null && leftPanel.onPress(x, y))
        {
            return true;
        }
        if (rightPanel != null && rightPanel.onPress(x, y))
        {
            return true;
        }
        return false;
    }

    public boolean onRelease(int x, int y)
    {
        // After a release is accepted, reset updates both panels' texts.
        if (leftPanel != null && leftPanel.onRelease(x, y))
        {
            reset();
            return true;
        }
        if (rightPanel != null && rightPanel.onRelease(x, y))
        {
            reset();
            return true;
        }
        return false;
    }

    /**
     * The selected panel shows its subtitle and the other shows its hint; with none selected, both
     * show their titles.
     */
    public void reset()
    {
        if (leftPanel != null && leftPanel.isSelected())
        {
            if (rightPanel != null)
            {
                rightPanel.setTitle(rightPanel.getHint());
            }
            leftPanel.setTitle(leftPanel.getSubtitle());
        } else if (rightPanel != null && rightPanel.isSelected())
        {
            rightPanel.setTitle(rightPanel.getSubtitle());
            if (leftPanel != null)
            {
                leftPanel.setTitle(leftPanel.getHint());
            }
        } else
        {
            if (rightPanel != null)
            {
                rightPanel.setTitle(rightPanel.getTitle());
            }
            if (leftPanel != null)
            {
                leftPanel.setTitle(leftPanel.getTitle());
            }
        }
    }

    public Menuable getLeftButton()
    {
        return leftPanel;
    }

    public Menuable getRightButton()
    {
        return rightPanel;
    }

    public void setBusy(boolean busy)
    {
        // Passes the busy state on to each panel that exists.
        if (leftPanel != null)
        {
            leftPanel.setBusy(busy);
        }
        if (rightPanel != null)
        {
            rightPanel.setBusy(busy);
        }
    }
}
