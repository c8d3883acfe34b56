/*
 * Decides once, when the class loads, whether the location and PIM APIs exist, by trying to load
 * one class from each; the shared instance keeps both answers.
 */
package unnamed;

public class FeatureDetector
{
   private final boolean hasLocation = isClassPresent("javax.microedition.location.Location");
   private final boolean hasPim = isClassPresent("javax.microedition.pim.Event");
   private static final FeatureDetector instance = new FeatureDetector();

   public boolean supportsLocation()
   {
      return hasLocation;
   }

   public boolean supportsPim()
   {
      return hasPim;
   }

   public static FeatureDetector getInstance()
   {
      return instance;
   }

   private boolean isClassPresent(String className)
   {
      boolean hasClass;
      try
      {
         Class.forName(className);
         hasClass = true;
      }
      catch(Throwable e)
      {
         hasClass = false;
      }
      return hasClass;
   }
}
