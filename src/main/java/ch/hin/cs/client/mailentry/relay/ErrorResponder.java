package ch.hin.cs.client.mailentry.relay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ErrorResponders report an error to the mail client when the mail server could not be connected.
 * 
 */
public interface ErrorResponder {

    /**
     * Creates an error response for a specific protocol.
     * 
     * @param req the input from the client
     * @param out the output to the client
     * @param errorMessage that describes the error
     */
    void respond(InputStream req, OutputStream out, String errorMessage) throws IOException;
}
