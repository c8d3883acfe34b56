package unnamed;

import java.io.IOException;

/**
 * Interface for any class which can send requests.
 */
public interface Requester
{
   /**
    * Sends input to url and returns the raw response bytes; I/O failures propagate to the caller.
    */
   public byte[] sendRequest(String url, byte[] input) throws IOException;
}
