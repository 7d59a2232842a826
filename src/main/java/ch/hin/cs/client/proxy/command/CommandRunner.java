/*
 * Runs an external program from an argument list and returns its standard output as lines. run
 * checks the list and wraps runProcess in logging and timing. runProcess starts the process
 * through exec, drains standard output and standard error on two daemon OutputReader threads, and
 * waits for the exit and then for both threads. A non-zero exit value or an interrupt becomes an
 * IOException that is thrown without being declared.
 */
package ch.hin.cs.client.proxy.command;

import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * The command runner.
 */
public final class CommandRunner {

    private static final Logger LOG = Logger.getLogger(CommandRunner.class);

    private static final String NEWLINE = System.getProperty("line.separator");

    private CommandRunner() {
    }

    /**
     * Runs a command. If the command cannot be run or completes with an error,
     * an undeclared {@link IOException} is thrown.
     * 
     * @param args
     *            A set of String objects
     * @return Returns the lines from the standard output stream. Never null.
     */
    public static List<String> run(final List<String> args) {
        // An empty list has no program to run, so it fails before anything is logged.
        if (args.isEmpty()) {
            throw new IllegalArgumentException("The name of the external tool is missing");
        }

        LOG.info("Running command: " + args);
        // Timing and output tracing happen only when debug logging is on, and the finally block
        // logs the duration whether runProcess returns or throws.
        if (LOG.isDebugEnabled()) {
            final long t0 = System.currentTimeMillis();
            try {
                final List<String> result = runProcess(args);
                if (LOG.isTraceEnabled() && !result.isEmpty()) {
                    LOG.trace("Output:");
                    final StringBuilder sb = new StringBuilder();
                    appendLines(sb, result);
                    LOG.trace(sb);
                }
                return result;
            } finally {
                final long dt = System.currentTimeMillis() - t0;
                LOG.debug("The command took " + dt + " ms");
            }
        } else {
            return runProcess(args);
        }
    }

    /**
     * SneakyThrows lets the checked IOException from exec and from the exit check leave this
     * method without a throws clause.
     */
    @SneakyThrows
    private static List<String> runProcess(final List<String> args) {
        final Process proc = exec(args.toArray(new String[args.size()]));

        // Both pipes are read at the same time on their own threads, so the child cannot stall on
        // a full output or error buffer while waitFor blocks.
        final OutputReader outputReader = new OutputReader(proc.getInputStream());
        final OutputReader errorReader = new OutputReader(proc.getErrorStream());
        final Thread outputThread = new Thread(outputReader);
        final Thread errorThread = new Thread(errorReader);
        outputThread.setName("Child Process Input Stream Reader");
        errorThread.setName("Child Process Error Stream Reader");
        outputThread.setDaemon(true);
        errorThread.setDaemon(true);
        outputThread.start();
        errorThread.start();

        final int exitValue;
        try {
            exitValue = proc.waitFor();
            // Joining after waitFor makes sure every line has been collected, and the join also
            // makes the readers' lists visible to this thread.
            outputThread.join();
            errorThread.join();
        } catch (final InterruptedException ex) {
            LOG.error(ex);
            final IOException interruptedException = new IOException("Thread interrupted");
            interruptedException.initCause(ex);
            throw interruptedException;
        }

        // Example: exit value 2 with one error line "denied" gives the message "Exit value=2,
        // error messages:" followed by a line break and "denied".
        if (exitValue != 0) {
            final StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Exit value=");
            errorMessage.append(exitValue);

            final List<String> outputMessages = outputReader.getLines();
            if (!outputMessages.isEmpty()) {
                errorMessage.append(", output messages:");
                appendLines(errorMessage, outputMessages);
            }

            final List<String> errorMessages = errorReader.getLines();
            if (!errorMessages.isEmpty()) {
                errorMessage.append(", error messages:");
                appendLines(errorMessage, errorMessages);
            }
            throw new IOException(errorMessage.toString());
        }

        return outputReader.getLines();
    }

    private static Process exec(final String[] cmd) throws IOException {
        if (cmd == null) {
            throw new IllegalArgumentException("The command array is null");
        }
        for (int i = 0; i < cmd.length; ++i) {
            if (cmd[i] == null) {
                throw new IllegalArgumentException("A parameter is null");
            }
        }

        return Runtime.getRuntime().exec(cmd);
    }

    /**
     * Puts the separator before each line, so lines "a" and "b" add a break, "a", a break, "b"; an
     * empty list adds nothing.
     */
    private static void appendLines(final StringBuilder sb, final List<String> lines) {
        for (final String line : lines) {
            sb.append(NEWLINE);
            sb.append(line);
        }
    }

}
