package ch.hin.cs.client.errorpage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content of an HTML error page that can be written to a stream.
 * 
 */
public interface ErrorPageContent {

    /**
     * Writes the error page's bytes to the given output stream.
     * 
     * @param outputStream
     * @throws IOException
     */
    void writeTo(OutputStream outputStream) throws IOException;
}
