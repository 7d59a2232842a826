/*
 * Moves key stores between files and KeyStoreHandler objects, and performs the plain file work
 * around them: copying, deleting and existence checks. Import and export open a buffered stream on
 * the named file, let the handler parse or write the key store, and close the stream in a finally
 * block. Copying removes a partly written target on any I/O error.
 */
package ch.hin.cs.client.security.impl;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;

import org.apache.log4j.Logger;

/**
 *  Provides low level file handling on key stores.
 *
 */
public class FileKeyStoreOps implements KeyStoreManager {
    /**
     * Used only to warn when a failed copy cannot be removed.
     */
    private static final Logger logger = Logger.getLogger(FileKeyStoreOps.class);



    /**
     * {@inheritDoc}
     */
    @Override
    public void importKeyStore(final KeyStoreHandler keyStore,
            final String sourceFileName, final char[] password)
            throws UnrecoverableKeyException, KeyStoreException, IOException {

        // Starts as null so the finally block can still run when opening the file fails.
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(sourceFileName));

            keyStore.load(inputStream, password);
        }
        finally {
            IoUtils.closeQuietly(inputStream);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void exportKeyStore(final KeyStoreHandler keyStore,
            final String targetFileName, final char[] password)
            throws KeyStoreException, IOException {

        BufferedOutputStream outputStream = null;

        try {
            // FileOutputStream creates or truncates the target file as soon as it opens, before
            // the handler writes anything.
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    targetFileName));

            keyStore.store(outputStream, password);
        }
        finally {
            // BufferedOutputStream.close flushes the remaining buffered bytes, so a failure here
            // can mean an incomplete file; that is why it uses closeOrThrow rather than the quiet
            // close used for input.
            IoUtils.closeOrThrow(outputStream);
        }
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public void copyFile(final File sourceFile, final File targetFile)
            throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        //
        // Check if source file and the destination file are identical
        //

        if (sourceFile.equals(targetFile)) {

            // Copying a file onto itself would truncate the source when the output opens, so File
            // objects that are equal are refused.
            throw new IOException(
                    "The source file and the destination file are identical: " +
                            sourceFile);
        }

        //
        // Copy the key store, a partial copy is deleted on an I/O failure
        //
        try {
            // The nested try lets the outer catch see failures from the copy loop and from the
            // closes, so a flush failure at close also leads to deletion of the target.
            try {
                inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
                outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

                // Each read returns up to 4096 bytes, or -1 only at the end of the stream, so only
                // the first byteCount bytes of the buffer are written each time.
                byte[] bytes = new byte[4 * 1024];
                int byteCount = 0;

                while ((byteCount = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, byteCount);
                }
            }
            finally {
                // The inner try/finally makes sure the output stream is closed even if closing the
                // input throws.
                try {
                    IoUtils.closeQuietly(inputStream);
                }
                finally {
                    IoUtils.closeOrThrow(outputStream);
                }
            }
        }
        catch (final IOException e) {

            // exists is checked first because the target may never have been created, for example
            // when the source could not be opened; a copy that cannot be deleted is only logged,
            // so the original IOException is still the one rethrown.
            if (targetFile.exists() && !targetFile.delete()) {
                logger.warn("Could not delete the copy of the key store: " + targetFile);
            }

            throw e;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteFile(final File file) throws IOException {

        // File.delete reports failure only by returning false, so the false result becomes an
        // IOException; a missing file also fails here.
        if (!file.delete()) {
            throw new IOException("Could not delete the key store: " + file);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists(final String directoryName) {

        // A null name is a caller error, but an empty name is simply treated as not being a
        // directory.
        if (directoryName == null) {
            throw new IllegalArgumentException("The directory must not be null");
        }

        if (directoryName.length() == 0) {
            return false;
        }

        // isDirectory is false both for a missing path and for a regular file.
        return (new File(directoryName)).isDirectory();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isKeyStoreFile(final String keyStoreFileName) {

        if (keyStoreFileName == null) {
            throw new IllegalArgumentException("The file must not be null");
        }

        if (keyStoreFileName.length() == 0) {
            return false;
        }

        // isFile is false both for a missing path and for a directory.
        return (new File(keyStoreFileName)).isFile();
    }

}
