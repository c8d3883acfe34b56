package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A string that may be null: a presence flag, then the UTF text only when present.
 */
public class TagIo {

    public static void write(DataOutputStream out, String s) throws IOException {
        // The flag lets null round-trip, which writeUTF alone cannot carry; read must consume
        // exactly what write emits.
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    public static String read(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return in.readUTF();
        }
        return null;
    }
}
