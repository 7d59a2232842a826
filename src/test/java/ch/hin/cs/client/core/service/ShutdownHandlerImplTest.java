package ch.hin.cs.client.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.CommandLineConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShutdownHandlerImplTest {

    /** Run in a second JVM, because restart ends the process: args[0] is the content directory. */
    public static void main(String[] args) {
        handler(args[0]).restart(false, "upgrade=2.0", "upgradeurl=http://localhost/x");
        System.exit(3);
    }

    /** Restart starts the launcher in the content directory with the given arguments and exits with 0. */
    @Test
    void restartStartsTheLauncherWithTheArgumentsAndExits(@TempDir Path dir) throws Exception {
        Path launcher = dir.resolve("hinclient");
        Files.writeString(launcher, "#!/bin/sh\nprintf '%s\\n' \"$@\" > args.tmp && mv args.tmp args.txt\n");
        launcher.toFile().setExecutable(true);
        int exit = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), ShutdownHandlerImplTest.class.getName(), dir.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        assertEquals(0, exit);
        Path recorded = dir.resolve("args.txt");
        for (int i = 0; i < 100 && !Files.exists(recorded); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("upgrade=2.0", "upgradeurl=http://localhost/x"), Files.readAllLines(recorded));
    }

    /** A missing launcher is reported before anything is started or the client exits. */
    @Test
    void missingLauncherIsReported(@TempDir Path dir) {
        assertThrows(LauncherNotFoundException.class, () -> handler(dir.toString()).restart(false));
    }

    private static ShutdownHandler handler(String contentDirectory) {
        return new ShutdownHandlerImpl(new CommandLineConfiguration(new String[] { "content.directory.path=" + contentDirectory }),
                "hinclient", null, null, new ProcessRunner(), null);
    }
}
