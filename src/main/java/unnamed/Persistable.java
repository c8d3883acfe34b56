/*
 * Contract for objects that write themselves to a DataOutputStream and read back from a
 * DataInputStream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
	public void write(DataOutputStream writer) throws IOException;

	public void read(DataInputStream reader) throws IOException;
}
