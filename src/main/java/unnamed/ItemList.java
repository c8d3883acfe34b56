/*
 * Holds an ordered list of persisted items and reads or writes it on a data stream as an int count
 * followed by each entry in turn. write and the stream constructor must therefore keep the same
 * format.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemList {
  private final Vector entries;

  public ItemList() {
    this.entries = new Vector();
  }

  public ItemList(DataInputStream stream) throws IOException {
    this();
    int count = stream.readInt();

    for(int i = 0; i < count; ++i) {
      this.entries.addElement(new PersistedItem(stream));
    }

  }

  public final void addItem(Persistable item) {
    this.entries.addElement(new PersistedItem(item));
  }

  public Persistable findItem(Class lookup) {
    for(int i = 0; i < this.entries.size(); ++i) {
      PersistedItem entry = (PersistedItem)this.entries.elementAt(i);
      // Only the exact runtime class matches, so subclasses are not found. The first match wins,
      // and null means no item matched.
      if (entry.getItem() != null && entry.getItem().getClass() == lookup) {
        return entry.getItem();
      }
    }

    return null;
  }

  public final void write(DataOutputStream stream) throws IOException {
    stream.writeInt(this.entries.size());

    for(int i = 0; i < this.entries.size(); ++i) {
      PersistedItem entry = (PersistedItem)this.entries.elementAt(i);
      entry.writeTo(stream);
    }

  }
}
