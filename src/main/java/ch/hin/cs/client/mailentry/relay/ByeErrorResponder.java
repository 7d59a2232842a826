package ch.hin.cs.client.mailentry.relay;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Sends an untagged {@code * BYE} line with a fixed message to the client. The given error message is not used.
 */
public class ByeErrorResponder implements ErrorResponder {

    /**
     * The client input is never read and the given message is ignored. The reply is always "* BYE"
     * with the fixed text, flushed at once.
     */
    @Override
    public void respond(InputStream inputStream, OutputStream outputStream, String message) throws IOException {
        String responseMessage = "HIN Backend Error, please try again later";

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "US-ASCII"));
        ResponseWriter.writeResponse(writer, "* BYE", responseMessage);
    }

}
