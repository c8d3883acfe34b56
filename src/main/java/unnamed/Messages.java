/*
 * Holds localised string tables. setResourceNames sets the resource paths and one empty slot per
 * name, loadBundle parses a table into its slot, and getMessage and getMessages read slot 0 only,
 * so loadBundle(0) must run first. readBundle parses afresh each call without caching.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class Messages
{
   private static String[] resourceNames;
   private static StringTable[] bundles;
   /**
    * Cached after first lookup.
    */
   public static Class ownerClass;

   public static void setResourceNames(String[] names)
   {
      resourceNames = names;
      bundles = new StringTable[names.length];
   }

   public static void loadBundle(byte index)
   {
      bundles[index] = readBundle(index);
   }
   public static StringTable readBundle(byte index)
   {
      InputStream stream = ((ownerClass != null) ? ownerClass : (ownerClass = Messages.class)).getResourceAsStream(resourceNames[index]);

      try
      {
         return StringTable.load(stream);
      }
      catch(IOException e)
      {
         // IO failures become unchecked errors.
         throw new RuntimeException("Error loading messages: " + e.getMessage() + "," + e.toString());
      }
   }

   public static String getMessage(int code)
   {
      return bundles[0].getString(code);
   }

   public static String[] getMessages(int start, int end)
   {
      return bundles[0].getStrings(start, end);
   }
}
