/*
 * Guards against a second running copy by taking an exclusive OS file lock on a named file in a
 * temp directory, once, at construction. tryAcquireLock opens the file and tries the lock. On
 * failure it calls release to close the channel and forget it. On success it registers a shutdown
 * hook that calls release, which frees the lock, closes the channel and deletes the file. isLocked
 * reports the result fixed at construction.
 */
package ch.hin.cs.client.lock;

import ch.hin.cs.client.archive.FilePermission;
import ch.hin.cs.client.archive.PermissionException;
import ch.hin.cs.client.permissions.FilePermissionGranter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.log4j.Logger;

/**
 *
 * Ensures that only one instance of the application is running in the OS.
 *
 */
public final class InstanceLock {
    private static final Logger log = Logger.getLogger(InstanceLock.class);

    private String lockName;

    private File lockFile;
    private FileChannel channel;
    private FileLock lock;

    /**
     * Set once by the constructor; true only when this instance holds the lock.
     */
    private boolean locked;

    /**
     * @param aLockName unique name for the file.
     */
    public InstanceLock(String aLockName) {
        // The ".lock" suffix is appended here, so "client" gives the file "client.lock".
        lockName = aLockName + ".lock";
        locked = tryAcquireLock();
    }

    private boolean tryAcquireLock() {
        String tmpDir = System.getProperty("java.io.tmpdir");
        // On macOS the lock goes in /tmp/, or in the directory named by HIN_LOCK_DIR when that is
        // set, so the path does not depend on java.io.tmpdir.
        if (isMacOs()) {
            tmpDir = "/tmp/";
            String lockDir = System.getenv("HIN_LOCK_DIR");
            if (lockDir != null) {
                tmpDir = lockDir;
            }
        }
        log.info("Creating lock file in directory " + tmpDir);
        lockFile = new File(tmpDir, lockName);
        try {
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            // tryLock returns null when another process holds the lock, and throws
            // OverlappingFileLockException when this JVM already holds it; both cases leave lock
            // null.
            lock = channel.tryLock();
        } catch (OverlappingFileLockException e) {
            log.debug("File already locked: " + e.getMessage(), e);
        } catch (IOException e) {
            log.debug("Error locking file: " + e.getMessage(), e);
        } finally {
            // Any failure leaves lock null, so release closes the channel and clears the fields
            // but deletes nothing, because its delete step needs a held lock.
            if (lock == null) {
                release();
            }
        }

        if (isMacOs()) {
            try {
                // "666" gives every user read and write access to the lock file.
                new FilePermissionGranter().setPermissions(lockFile,
                        new FilePermission("666"));
            } catch (PermissionException e) {
                log.error("Cannot set file permissions to rw-rw-rw-", e);
            }
        }

        if (lock != null) {
        // Register a shutdown hook that will release the lock.

            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override public void run() {
                    release();
                }
            });

            return true;
        } else {
            return false;
        }
    }

    private boolean isMacOs() {
        boolean isMac = System.getProperty("os.name").toLowerCase().contains("mac");
        return isMac;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Release the file lock.
     * <p />
     * A shutdown hook calls this method as well.
     */
    void release() {
        try {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    log.debug("Could not release the lock", e);
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    log.debug("Could not close the file channel", e);
                }
            }
            // The file is deleted only when this instance held the lock, so a failed attempt never
            // removes the file of the instance that owns it.
            if (lock != null && lockFile != null) {
                if (!lockFile.delete()) {
                    log.warn("Could not delete the lock file " + lockName);
                }
            }
        } finally {
            // Clearing the fields makes a second call, such as an explicit one followed by the
            // shutdown hook, do nothing.
            lockFile = null;
            channel = null;
            lock = null;
        }
    }
}
