import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a data resource; a missing resource or a read past its end gives -1 for numbers and an
 * empty string for text, so callers need no checked exceptions.
 */
public class DataReader {
   private DataInputStream in;

   public DataReader(InputStream stream) {
      if (stream != null) {
         this.in = new DataInputStream(stream);
      }
   }

   public byte readByte() {
      try {
         return this.in.readByte();
      } catch (Exception e) {
         return -1;
      }
   }

   public int readInt() {
      try {
         return this.in.readInt();
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Strings are stored as a two-byte length and modified UTF-8.
    */
   public String readString() {
      try {
         return this.in.readUTF();
      } catch (Exception e) {
         return "";
      }
   }
}
