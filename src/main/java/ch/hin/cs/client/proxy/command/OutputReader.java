/*
 * Reads one child-process stream to its end on its own thread and keeps each line in order, for
 * the caller to fetch after joining that thread.
 */
package ch.hin.cs.client.proxy.command;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class OutputReader implements Runnable {

    private static final Logger LOG = Logger.getLogger(OutputReader.class);

    private InputStream stream;

    private List<String> lines = new ArrayList<String>();

    public OutputReader(final InputStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        // Uses the platform default charset, and closing the reader also closes the stream. An
        // IOException ends reading and is logged, and the lines read so far are kept.
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(this.stream)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                this.lines.add(line);
            }
        } catch (final IOException ex) {
            LOG.error(ex);
        }
    }

    public List<String> getLines() {
        return this.lines;
    }

}
