/*
 * Single-line text entry for forms: keys go to a multitap editor that returns the new text, and
 * when that text is wider than the field only its tail is shown. A shared blinking cursor follows
 * the end of the shown text while the field has focus. A tap released near the field reports FIRE
 * to the listener given to setListener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* A text area for forms that can scroll horizontally.
*
*/
public class ScrollingTextField extends TouchRegion {

     private RfbFont font;

     /**
      * text is the full content; displayText is the possibly shortened tail that gets painted.
      */
     public String text;
     public String displayText;
     private MultitapInput editor;


     private int paddingLeft;
     private int paddingTop;

     private KeyListener listener;
     private int listenerId;


     public ScrollingTextField (RfbFont aFont, String aText) {

          text = aText;
          displayText = text;
          font = aFont;

          editor = new MultitapInput ();

          setFocusable (true);

     }


     public ScrollingTextField (RfbFont aFont, String aText, int paddingLeft, int paddingTop) {

          text = aText;
          displayText = text;
          font = aFont;

          this.paddingLeft = paddingLeft;
          this.paddingTop = paddingTop;

          editor = new MultitapInput ();

          setFocusable (true);

     }

     public void setInputMode(boolean alphabetic) {

          if(alphabetic) editor.setMode(0);
          else {
               editor.setMode(3);
          }

     }


     public int getInputMode() {
	  return editor.getMode();
     }

     public void setBounds (int x, int y, int width, int height) {

          // The font fixes the height whatever is requested: a font height of 12 and paddingTop 4
          // give 28.
          super.setBounds (x, y, width, font.getHeight()*2 + paddingTop);

     }


     public void paint (Graphics g) {

          //restart the cursor if it was paused while this field is selected.
          if (isSelected() && BlinkingCursor.getInstance().isPaused ()) BlinkingCursor.getInstance().start();

          g.setClip (getX(), getY(), getWidth(), getHeight());


          g.setColor (0xFFFFFF);
          g.fillRect (getX(), getY(), getWidth(), getHeight());


          int left = getX() + paddingLeft;
          int top = getY() + paddingTop;
          int w = getWidth() - 1 - 2 * paddingLeft;
          // The box height is the font height plus three quarters of it, rounded down per quarter:
          // font 10 gives 10 + 2*3 = 16.
          int h = font.getHeight() + font.getHeight()/4*3;

          g.setColor (0xA4A4A4);
          // A grey rectangle one pixel below and right of a dark one draws a shadowed border; when
          // selected, the inside is filled.
          g.drawRect (left + 1, top + 1, w, h);

          g.setColor (0x2E2E2E);
          g.drawRect (left, top, w, h);


          if (isSelected()) {

               g.setColor (0xFCEF93);
               g.fillRect (left + 2, top + 2, w - 2, h - 2);

          }

          // Text starts 4 pixels inside the box and a third of the font height below its top;
          // cursorX uses the same inset.
          font.drawString (g, left + 4, top + font.getHeight()/3, displayText, Graphics.TOP|Graphics.LEFT);

     }

     public boolean handleKey (int keyCode, int gameAction) {

          // Up and down leave the field for navigation unless they come from keys 2 or 8, which
          // then go to the editor as input.
          if( (gameAction==Canvas.UP||gameAction==Canvas.DOWN ) && !(keyCode==Canvas.KEY_NUM2||keyCode==Canvas.KEY_NUM8) ){
               return false; 
          } else {
               // The editor receives the current text and returns the edited text, which is then
               // scrolled again.
               text = editor.handleKey(keyCode, gameAction, text);
               refreshDisplay();
               return true;
          }
     }

     public void refreshDisplay () {

          //scrolling
          if (font.stringWidth (text) > getWidth() - 6) {

               // Drops leading characters one at a time until the rest is narrower than width-2.
               // If even one character does not fit, the loop ends showing only the last
               // character.
               for (int i=1 ; i<text.length() ; i++) {

                    displayText = text.substring (i);

                    if (font.stringWidth (displayText) < getWidth()-2) break;

               }

          } else displayText = text;

	  // Moves the shared cursor to the end of the shown text.
	  BlinkingCursor.getInstance().x = cursorX();
     }

     public void setFocused (boolean focused) {

          // Focusing repaints, scrolls the text again and places the cursor; unfocusing stops the
          // cursor before repainting.
          if(focused) {
               super.setFocused (true);

               GameCanvas.repaintNow();

               refreshDisplay ();
               drawCursor ();
          } else {

               super.setFocused (false);

               stopCursor ();

               GameCanvas.repaintNow();
          }


     }

     public void drawCursor () {

          BlinkingCursor.configure (16576403, cursorX(), getY() + paddingTop + font.getHeight()/3, font.getHeight() - 1);

     }

     public void stopCursor () {

          BlinkingCursor.getInstance().stop();

     }

     private int cursorX () {

          // Left edge plus padding, the text width, the 4-pixel text inset and a 2-pixel gap.
          return getX() + font.stringWidth(displayText) + 2 + 4 + paddingLeft;

     }

     public boolean onPress (int x, int y) {

          return hitTest(x, y);


     }

     public boolean onDrag (int x, int y) {
          return false;
     }

     public boolean onRelease (int x, int y) {

          // A release within 10 pixels counts as a tap and is sent to the listener as FIRE with
          // key code 0.
          if (isNear (x, y, 10))
          {
                return listener.handleKey(0, Canvas.FIRE, listenerId);
          }
          else return false;

     }

     public void setListener (KeyListener aListener, int aListenerId) {

          listener = aListener;
          listenerId = aListenerId;

     }

}
