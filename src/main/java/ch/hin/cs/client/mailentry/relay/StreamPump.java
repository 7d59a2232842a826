package ch.hin.cs.client.mailentry.relay;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import ch.hin.cs.client.archive.IoUtils;

import org.apache.log4j.Logger;

/**
 * Pipes bytes from an InputStream to a BufferedOutputStream.
 *
 */
public class StreamPump implements Runnable {

    private static final Logger logger = Logger.getLogger(StreamPump.class);

    private InputStream in;
    private BufferedOutputStream out;
    private int bufferSize;

    /**
     * The default buffer is 8192 bytes. The sink is always wrapped in another
     * BufferedOutputStream.
     */
    public StreamPump(InputStream in, OutputStream out) {
        this(in, out, 8192);
    }

    public StreamPump(InputStream in, OutputStream out, int bufferSize) {
        this.in = in;
        this.out = new BufferedOutputStream(out);
        this.bufferSize = bufferSize;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        logger.debug("start streaming");
        // A SocketException is logged at info, while other IO errors are logged at error. Neither
        // propagates, so the wrapping task completes normally.
        try {
            pump();
        } catch (SocketException exc) {
            logger.info(exc);
        } catch (IOException exc) {
            logger.error(exc);
        }
        logger.debug("ended streaming");
    }

    /**
     * Copies bytes from the input stream to the output stream until the end of the input, flushing the output
     * whenever no more input is available.
     * @throws IOException when an IO error occurs.
     */
    private void pump() throws IOException {

        byte[] buf = new byte[bufferSize];
        int length = buf.length;
        int len;
        while ((len = in.read(buf, 0, length)) != -1) {
            out.write(buf, 0, len);
            // The pump flushes whenever the source has nothing pending, so replies reach the peer
            // without waiting for a full buffer. Bytes still buffered at end of input are written
            // by close().
            if (in.available() == 0) {
                out.flush();
            }
        }
    }

    public void close() {
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
        logger.debug("closed streams");
    }
}
