/*
 * Formats single protocol reply lines of status, optional text and CRLF, and trims trailing spaces
 * from client command lines for comparison.
 */
package ch.hin.cs.client.mailentry.relay;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a response line to an output writer.
 */
final class ResponseWriter {

    public static void writeResponse(Writer out, String status, String message) throws IOException {
        out.write(status);
        // Line breaks become spaces so a multi-line message cannot split the reply, e.g. "a\r\nb"
        // gives "a b".
        String msg = message == null ? "" : collapseLines(message).trim();
        if (msg.length() != 0) {
            out.write(' ');
            out.write(msg);
        }
        out.write("\r\n");
        out.flush();
    }

    private static String collapseLines(String txt) {
        return txt.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    }

    public static String trimTrailingSpaces(String txt) {
        int last = txt.length();
        if (last == 0 || txt.charAt(last - 1) != ' ') {
            return txt;
        }
        StringBuilder b = new StringBuilder(txt);
        // Removes spaces from the end, so "QUIT  " becomes "QUIT" and "   " becomes empty.
        do {
            b.deleteCharAt(last - 1);
        } while (--last != 0 && b.charAt(last - 1) == ' ');
        return b.toString();
    }

}
