package ch.hin.cs.client.mailentry.relay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes a line with a status code and the error message and then waits for the QUIT command of the client,
 * answering up to 10 other commands with an error.
 * <p>
 * The output looks like this:
 * 
 * <pre>
 * 554 something went wrong
 * 
 * QUIT
 * 221 OK
 * </pre>
 * 
 */
public class RejectingResponder implements ErrorResponder {

    @Override
    public void respond(InputStream in, OutputStream out, String errorMessage) throws IOException {
        BufferedReader ins = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        BufferedWriter outs = new BufferedWriter(new OutputStreamWriter(out, "US-ASCII"));

        // 554: "Transaction failed (for example, there was a delivery problem or, in the case of a
        // remote mail exchange, spam filtering)."
        ResponseWriter.writeResponse(outs, "554", errorMessage);

        // This counts non-QUIT lines that were answered with 503. At 10, or at end of input, the
        // method returns without a 221, and an eleventh line is read but not answered.
        int attemptsLeft = 0;
        String line;
        boolean quit = false;
        while ((line = ins.readLine()) != null && attemptsLeft < 10) {
            // The match is case-insensitive and ignores trailing spaces. For example, "quit  "
            // matches, but " QUIT" does not.
            if (ResponseWriter.trimTrailingSpaces(line).equalsIgnoreCase("QUIT")) {
                quit = true;
                break;
            }

            attemptsLeft++;
            ResponseWriter.writeResponse(outs, "503", "Bad sequence of commands");
        }

        if (quit) {
            ResponseWriter.writeResponse(outs, "221", "OK");
        }
    }
}
