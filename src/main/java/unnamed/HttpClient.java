package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A blocking HTTP client that sends the body as a POST and requires a 200 response.
 */
public class HttpClient implements Requester {
    public byte[] sendRequest(String url, byte[] request) throws IOException {
        return request("POST", url, request);
    }

    /**
     * Sends the request, reads the response and returns response body as byte
     * data. Note that a 200 return code is required otherwise IOException is
     * thrown.
     * 
     * @param method
     *            request method
     * @param url
     *            request url
     * @param request
     *            request body, may be null
     * @return byte data from response
     * @throws IOException
     *             on any error.
     */
    private byte[] request(String method, String url, byte[] request) throws IOException {
        byte[] buf = null;
        HttpConnection c = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            c = open(url);
            c.setRequestMethod(method);
            if (request != null) {
                c.setRequestProperty("Content-Length", Integer
                        .toString(request.length));
                os = c.openOutputStream();
                os.write(request);
                // The output stream is closed before getResponseCode, since HttpConnection sends
                // the request only when the response is first needed. The second close in finally
                // is made on an already closed stream.
                os.close();
            }
            final int response = c.getResponseCode();
            if (response != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + response);
            }
            is = c.openInputStream();
            final long len = c.getLength();
            if (len < 0) {
                // a stream without a length, read 'til we can't read any more.
                buf = readAll(is);
            } else {
                // Lengths above Integer.MAX_VALUE are truncated by this cast.
                buf = readFully(is, (int) len);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (c != null) {
                c.close();
            }
        }
        return buf;
    }

    /**
     * Read data from input stream, return bytes in a buffer.
     * 
     * @param is
     *            input
     * @param length
     *            length of data to read
     * @return buffer
     * @throws IOException
     *             on IO failure
     */
    private byte[] readFully(InputStream is, int length) throws IOException {
        byte[] buf;
        int pos = 0;
        int count = 0;
        buf = new byte[length];
        // A stream that ends before the length is read fails as an IOException.
        while (pos != length) {
            count = is.read(buf, pos, length - pos);
            if (count == -1) {
                throw new IOException("Response ended after " + pos + " of " + length + " bytes");
            }
            pos += count;
        }
        return buf;
    }

    /**
     * In cases where we don't know the length of the data to read we need to
     * read until the stream is exhausted.
     * 
     * @param is
     *            stream to read from
     * @return byte array of data.
     * @throws IOException
     *             on io error.
     */
    private byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int data;
        while ((data = is.read()) != -1) {
            baos.write(data);
        }
        return baos.toByteArray();
    }

    /**
     * Open the connection and ask the server to close it after the response.
     * 
     * @param url
     *            to open
     * @return connection
     * @throws IOException
     *             on problems like the url isn't an HTTPConnection.
     */
    private HttpConnection open(String url) throws IOException {
        try {
            // The third argument requests timeout exceptions. A URL that is not HTTP fails the
            // cast and is reported as an IOException.
            final HttpConnection c = (HttpConnection) Connector.open(url,
                    Connector.READ_WRITE, true);
            c.setRequestProperty("Connection", "close");
            return c;
        } catch (ClassCastException e) {
            throw new IOException("Not an HTTP url: " + url);
        }
    }
}
