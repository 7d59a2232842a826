package ch.hin.cs.client.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class InstanceLockTest {

    /** Run in a second JVM: exits with 0 if that instance got the lock. */
    public static void main(String[] args) {
        System.exit(new InstanceLock(args[0]).isLocked() ? 0 : 1);
    }

    /** A second program instance is refused while the first holds the lock, and admitted once it is released. */
    @Test
    void secondInstanceIsRefusedUntilTheFirstReleases() throws Exception {
        String name = "instancelocktest-" + ProcessHandle.current().pid();
        InstanceLock first = new InstanceLock(name);
        assertTrue(first.isLocked());
        try {
            assertEquals(1, secondInstance(name));
        } finally {
            first.release();
        }
        assertEquals(0, secondInstance(name));
    }

    private static int secondInstance(String name) throws Exception {
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), InstanceLockTest.class.getName(), name)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start().waitFor();
    }
}
