/*
 * Shows a help screen whose body is two message strings on separate lines, with a side panel that
 * holds only a bottom button. Pressing that button, which is registered as listener 1, returns to
 * the main screen. Any other listener id is reported as unhandled.
 */
package unnamed;

/**
* Shows the help text.
*
*/
public class HelpScreen extends BaseScreen implements KeyListener {

     public HelpScreen () {

          super (createChrome(), buildHelpText(), Messages.getMessage (26));


          getSidePanel().getRightButton().setListener (this, 1);

     }


     public boolean handleKey (int aSource, int aKey, int listenerId) {
          if (listenerId == 1) {
               GameCanvas.showScreen (MainScreen.create());
               return true;
          } else return false;
     }

     private static ScreenComponent createChrome () {

          String right = Messages.getMessage (11);

          LabelButton topButton = new LabelButton (
               right,
               null,
               Fonts.getDerivedFont(),
               true,
               ResourceBank.getImage (4)
          );

          // The null top slot leaves only the bottom button, whose listener the constructor sets.
          return new SplitPanel (null, topButton, Fonts.getOnlyFont());

     }

     private static String buildHelpText () {


          StringBuffer b = new StringBuffer ();

          b.append (Messages.getMessage (1)).append ('\n');
          b.append (Messages.getMessage (3)).append ('\n');

          return b.toString();

     }


}
