/*
 * Answers a client with a single POP3-style "-ERR" line carrying the given message, written as
 * US-ASCII through ResponseWriter, which joins line breaks into spaces and flushes.
 */
package ch.hin.cs.client.mailentry.relay;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Pop3 error responder.
 *
 */
public class ErrResponder implements ErrorResponder {

    /*
     * (non-Javadoc)
     * @see ch.hin.cs.client.mailentry.relay.ErrorResponder#respond(java.io.InputStream, java.io.OutputStream,
     * java.lang.String)
     */
    @Override
    public void respond(InputStream req, OutputStream out, String errorMessage) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "US-ASCII"));
        // A null or blank message yields a bare "-ERR" line.
        ResponseWriter.writeResponse(writer, "-ERR", errorMessage);
    }

}
