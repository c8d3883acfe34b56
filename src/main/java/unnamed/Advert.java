/*
 * Holds one advert's fields and serialises them with the Data streams in a fixed order: impression
 * id, colour, an int length followed by that many image bytes, priority, click URL and alt text.
 * read must consume the fields in exactly the order write produces them, and readAdvert wraps read
 * to build a fresh instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Represents an advert. */
public class Advert {

	public String impressionId = "";
	public String colour = "0000ff";
	public byte[] imageData = null;
	public int priority = 0;
	public String clickUrl = "";
	public String altText = "";
	
	public void write(DataOutputStream out) throws IOException {
		if (impressionId.length() < 0) {
			throw new RuntimeException("Attempt to serialise an Advert with an invalid impression id.");
		}
		out.writeUTF(impressionId);
		out.writeUTF(colour);
		// A null image is written as length zero, and read maps zero back to null, so an empty
		// non-null array also comes back as null.
		if (imageData == null) {
			out.writeInt(0);
		} else {
			out.writeInt(imageData.length);
			out.write(imageData);
		}
		out.writeInt(priority);
		out.writeUTF(clickUrl);
		out.writeUTF(altText);
	}
	
	public void read(DataInputStream in) throws IOException {
		impressionId = in.readUTF();
		colour = in.readUTF();
		int length = in.readInt();
		if (length == 0) {
			imageData = null;
		} else {
			imageData = new byte[length];
			in.readFully(imageData);
		}
		priority = in.readInt();
		clickUrl = in.readUTF();
		altText = in.readUTF();
	}
	
	public static Advert readAdvert(DataInputStream in) throws IOException {
		Advert a = new Advert();
		a.read(in);
		return a;
	}

}
