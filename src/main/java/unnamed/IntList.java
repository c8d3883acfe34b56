/*
 * Growable int array: add checks capacity first, and ensureCapacity reallocates to 1.5 times plus
 * one, or to the requested minimum when that is larger, copying only the first size values.
 */
package unnamed;

/**
 * Resizable list of int primitives. Unlike {@link java.util.Vector}, this is not synchronized.
 */
public class IntList
{
   private int[] items;
   private int size = 0;

   public IntList(int initialCapacity)
   {
      items = new int[initialCapacity];
   }

   public IntList()
   {
      this(10);
   }

   public void add(int item)
   {
      ensureCapacity(size + 1);
      items[size++] = item;
   }

   public void ensureCapacity(int minCapacity)
   {
      if(minCapacity > items.length)
      {
         // Example: capacity 10 grows to 16; capacity 0 grows to 1.
         int increment = (items.length * 3) / 2 + 1;
         int newCapacity = (increment < minCapacity ? minCapacity : increment);
         int[] newItems = new int[newCapacity];
         System.arraycopy(items, 0, newItems, 0, size);
         items = newItems;
      }
   }
}
