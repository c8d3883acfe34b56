/*
 * Writes a Persistable as its class name, a byte count and its serialized bytes. It rebuilds the
 * object from that form by loading the class by name and calling read on a fresh instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Stores a Persistable together with its class name so that it can be recreated when read back.
*
*/
public class PersistedItem {
     
     private String className;
     private Persistable item;

     
     public Persistable getItem () {
          return item;
     }

     public PersistedItem (Persistable item) {
          className = item.getClass().getName();
          this.item = item;
     }

     public PersistedItem (DataInputStream in) throws IOException {


          className = in.readUTF();

          int serializedBytes = in.readInt();
          byte [] content = new byte [serializedBytes];
          // The whole payload is read before restoring, so the stream stays at the start of the
          // next entry even if the class cannot be created; in that case item stays null.
          in.readFully (content);

          try {
               
               // The named class needs a public no-argument constructor.
               item = (Persistable) Class.forName (className).newInstance();

               item.read(new DataInputStream (new ByteArrayInputStream (content)));

          } catch (Exception ex) {
               // the item could not be restored; its bytes are read already.
          }

     }


     public void writeTo (DataOutputStream out) throws IOException {

          out.writeUTF(className);

          // Serialized into a buffer first so that its length can be written before the bytes.
          ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
          DataOutputStream bufferOut = new DataOutputStream (buffer);
          item.write (bufferOut);
          bufferOut.flush ();
          byte [] content = buffer.toByteArray();
          buffer.close();

          out.writeInt (content.length);
          out.write (content);

     }

}
