/*
 * Holds labels and their scores as two parallel vectors that add fills together, and tracks the
 * largest score; since that starts at 0, negative scores never raise it.
 */
package unnamed;

import java.util.Vector;

/**
* Labels and numbers in the same order.
*
*/
public class LabelList {

     public final Vector labels = new Vector ();
     public final Vector scores = new Vector ();


     public int maxScore = 0;
     public int minScore = 0;



     public void add (String label, int score) {

          labels.addElement (label);
          scores.addElement (new Integer (score));

          if (maxScore < score) maxScore = score;

     }

}
