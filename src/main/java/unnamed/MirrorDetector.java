/*
 * Probes once, through a lazily created shared instance, whether drawing a sprite with
 * TRANS_MIRROR keeps or reverses pixel order on this device, and maps x coordinates to match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
* Detects whether mirrored sprites are drawn flipped on this device.
*
*/
public class MirrorDetector {

     private static MirrorDetector instance;

     /**
      * 1 when the order was kept, -1 when it was reversed, 0 when the readback was inconclusive.
      */
     private int orientation;

     //1 = no mirror flip, -1 = 1 mirror flip (on [screen width]/2), 0 = unable to decide
     public int mirrorCoordinate (int x, int screenWidth) {

          // With screenWidth 240, x 40 stays 40 for 1, becomes 200 for -1, and yields -1 when
          // undecided.
          if (orientation == 1) return x;
          else if (orientation == -1) return screenWidth - x;
          else return -1;

     }


     public MirrorDetector() {

          // Four distinct, increasing pixel values, each drawn as its own 1x1 frame at its own x
          // and then read back to see their order.
          int[] rgb = new int [] {0, 32, 64, 96};
          Image src = Image.createRGBImage (rgb, 4, 1, false);


          Sprite s = new Sprite (src, 1, 1);

          Image dst = Image.createImage (4, 1);

          Graphics g = dst.getGraphics ();

          s.setTransform (Sprite.TRANS_MIRROR);

          for (int i=0 ; i<4 ; i++) {

               s.setFrame (i);

               s.setPosition (i, 0);

               s.paint (g);

          }


          dst.getRGB (rgb, 0, 4, 0, 0, 4, 1);

          orientation = detectOrientation (rgb);


     }


     public static synchronized MirrorDetector getInstance () {


          if (instance == null) instance = new MirrorDetector ();

          return instance;

     }


     public static int detectOrientation (int [] rgb) {

          boolean asc;

          // Requires strictly monotonic values: {0,32,64,96} gives 1, {96,64,32,0} gives -1, and
          // equal neighbours or a change of direction give 0.
          if (rgb [0] == rgb [1]) return 0;

          asc = rgb [0] < rgb [1];

          int lastValue = rgb [1];

          for (int i=2 ; i<rgb.length ; i++) {

               if (asc && (rgb [i] <= lastValue)) return 0;
               if (!asc && (rgb [i] >= lastValue)) return 0;
               
               lastValue = rgb [i];

          }


          return asc ? 1 : -1;

     }


}
