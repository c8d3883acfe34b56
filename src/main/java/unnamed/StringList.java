/*
 * Holds an ordered list of strings and converts it to and from a byte form: a four-byte count
 * followed by each string as written by writeUTF.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class StringList {
	private Vector items;

	public StringList() {
		items = new Vector();
	}

	public StringList(byte[] data) throws IOException {
		this(new DataInputStream(new ByteArrayInputStream(data)));
	}

	public StringList(DataInputStream data) throws IOException {
		int size = data.readInt();
		Vector loadedItems = new Vector(size);
		for (int i = 0; i < size; i++) {
			loadedItems.addElement(data.readUTF());
		}
		this.items = loadedItems;
	}

	public void add(String str) {
		items.addElement(str);
	}

	public Vector getItems() {
		return items;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bStream);

		try {
			data.writeInt(items.size());
			for (int i = 0; i < items.size(); i++) {
				data.writeUTF((String) items.elementAt(i));
			}
		} catch (IOException e) {
			// A write failure yields null instead of an exception.
			return null;
		}

		return bStream.toByteArray();
	}

	public void clear() {
		// Replaces the vector, so one obtained earlier from getItems keeps its contents.
		items = new Vector();
	}
}
