package ch.hin.cs.client.archive;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * This class is a collection of utility methods for IO functionality.
 *
 */
public final class IoUtils {

	private static final Logger logger = Logger.getLogger(IoUtils.class);

	/**
	 * No Constructor for this utility class.
	 */
	private IoUtils() {
	}

	/**
	 * Closes the Closeable object and does not throw an exception. Any unexpected exception is logged instead.
	 *
	 * @param closable
	 *            the Closeable to close
	 */
	public static void closeQuietly(Closeable closable) {
		try {
			if (closable != null) {
				closable.close();
			}
		}
		catch (IOException e) {
			logger.error("Could not close the Closeable properly", e);
		}
	}

	/**
	 * Closes the Closeable object. Any caught IOException will be logged and thrown after closing the Closeable.
	 *
	 * @param closable
	 *            the Closeable to close
	 * @throws IOException
	 *             thrown if a problem occured during closing the Closeable
	 */
	public static void closeOrThrow(Closeable closable) {
		try {
			if (closable != null) {
				closable.close();
			}
		}
		catch (IOException e) {
			logger.error("Could not close the Closeable properly", e);
			// Rethrows the IOException unchecked, since the method declares none.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Determines if one can write the given amount of bytes to the specified file. If the file already exists then this
	 * method does return false. This method does not check if the disk drive is write protected or not.
	 *
	 * @param fileToWriteTo
	 *            the file that will be tested writing to
	 * @param numberOfBytesToWrite
	 *            the number of bytes to write in order to test the write operation
	 * @return true if one can fully write numberOfBytesToWrite to the specified file, false otherwise or when the file
	 *         already exists
	 *
	 * @throws IllegalArgumentException
	 *             if numberOfBytesToWrite is less than 0
	 */
	public static boolean canWriteBytes(File fileToWriteTo, long numberOfBytesToWrite) {
		// Existing files are never opened, so a probe cannot overwrite real data.
		if (fileToWriteTo.exists()) {
			return false;
		}

		boolean canWrite = true;

		OutputStream os = null;

		try {
			os = new FileOutputStream(fileToWriteTo);
			// Zero bytes is valid and tests only that the file can be created.
			writeBytes(os, numberOfBytesToWrite);
		}
		catch (IOException e) {
			logger.debug("Cannot write to the file " + fileToWriteTo, e);
			canWrite = false;
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {
					logger.debug("Cannot close the file " + fileToWriteTo, e);
					// A failed close also reports the file as not writable.
					canWrite = false;
				}
			}
			// The probe file is always removed; a failed delete also counts as not writable.
			if (fileToWriteTo.exists() && !fileToWriteTo.delete()) {
				logger.debug("Cannot delete the file " + fileToWriteTo);
				canWrite = false;
			}
		}

		return canWrite;
	}

	/**
	 * Determines if one can write the given amount of bytes to the specified directory. This method does not check if
	 * the disk drive is write protected or not.
	 *
	 * @param directory
	 *            the directory that will be tested writing to
	 * @param numberOfBytesToWrite
	 *            the number of bytes to write in order to test the write operation
	 * @return true if one can fully write numberOfBytesToWrite to the specified directory, false otherwise
	 *
	 * @throws IllegalArgumentException
	 *             if numberOfBytesToWrite is less than 0 or the directory parameter is not a directory.
	 */
	public static boolean canWriteBytesInDirectory(File directory, long numberOfBytesToWrite) {
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException("The directory does not exist: " + directory);
		}

		File temporaryFile = null;
		try {
			// A unique name avoids colliding with existing files in the directory.
			temporaryFile = File.createTempFile("FileCreationTest", null, directory);
		}
		catch (IOException e) {
			logger.debug("Cannot create a file in the directory " + directory);
			return false;
		}
		// Deleted first because canWriteBytes refuses existing files; the freed name is then
		// reused for the real probe.
		if (!temporaryFile.delete()) {
			logger.debug("Cannot delete the file " + temporaryFile);
			return false;
		}

		return canWriteBytes(temporaryFile, numberOfBytesToWrite);
	}

	private static void writeBytes(OutputStream outputStream, long numberOfBytes) throws IOException {
		if (numberOfBytes < 0) {
			throw new IllegalArgumentException("Invalid number of bytes to write: " + numberOfBytes);
		}

		if (numberOfBytes > 0) {
			byte[] buffer = new byte[4096];
			long remaining = numberOfBytes;

			while (remaining > 0) {
				// Writes in chunks of at most 4096 bytes: 10000 bytes are written as 4096, 4096
				// and 1808.
				int numberOfBytesToWrite = (int) Math.min(remaining, buffer.length);

				outputStream.write(buffer, 0, numberOfBytesToWrite);
				remaining -= numberOfBytesToWrite;
			}
		}
	}

	/**
	 * Determines if the file is writeable or not. This is done by opening a RandomAccessFile. This will write one byte
	 * back to the first position of the file.
	 *
	 * @param fileToWriteTo
	 *            the file that will be tested writing to
	 *
	 * @return true if the file can be written to
	 *
	 * @throws IllegalArgumentException
	 *             if the given file is not a file
	 */
	public static boolean canWriteToFile(File fileToWriteTo) {
		if (!fileToWriteTo.isFile()) {
			throw new IllegalArgumentException("File " + fileToWriteTo + " does not exist");
		}

		boolean canWrite = true;
		RandomAccessFile raf = null;

		try {
			// "rws" forces each write and metadata change to storage before the call returns.
			raf = new RandomAccessFile(fileToWriteTo, "rws");

			if (fileToWriteTo.length() != 0) {
				raf.seek(0);

				// Writes back the byte just read, so the content stays unchanged.
				int readByte = raf.read();
				raf.seek(0);
				raf.write(readByte);
			}
			else {
				// For an empty file, one byte is written and the file is then truncated back to
				// zero length.
				raf.write(0);
				raf.setLength(0);
			}
		}
		catch (IOException e) {
			logger.debug("Cannot write to the file " + fileToWriteTo, e);
			canWrite = false;
		}
		finally {
			if (raf != null) {
				try {
					raf.close();
				}
				catch (IOException e) {
					logger.debug("Cannot close the file " + fileToWriteTo, e);
					canWrite = false;
				}

			}
		}

		return canWrite;
	}

	/**
	 * Copies the given source file to the destination file. The destination file will be overwritten if it exists. The
	 * last modified time will be adjusted.
	 *
	 * @param source
	 *            the file to copy from
	 * @param destination
	 *            the file to copy to
	 * @throws IOException
	 *             if something goes wrong during the copy process
	 */
	public static void copyFile(File source, File destination) throws IOException {
		FileInputStream sourceStream = null;
		FileOutputStream destinationStream = null;

		try {
			sourceStream = new FileInputStream(source);
			destinationStream = new FileOutputStream(destination);

			copyStream(sourceStream, destinationStream);
		}
		finally {
			// Close failures are only logged, not thrown.
			IoUtils.closeQuietly(sourceStream);
			IoUtils.closeQuietly(destinationStream);

		}
	}

	/**
	 * Copies the source stream to the destination stream. The streams will not be closed, this responsibility is handed
	 * over to the caller.
	 *
	 * @param source
	 *            the stream to copy from
	 * @param destination
	 *            the stream to copy to
	 * @throws IOException
	 *             if something goes wrong during the copy process
	 */
	public static void copyStream(InputStream source, OutputStream destination) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead = 0;

		// read returns -1 only at end of stream; a zero-length read just loops again.
		while ((bytesRead = source.read(buffer)) != -1) {
			destination.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Delete a directory recursively using a depth-first traversal. If any files cannot be removed, a warning is logged
	 * and they will be left on the file system.
	 *
	 * @param f
	 *            directory to recursively remove (warning: this will also delete files!)
	 */
	public static boolean deleteRecursively(File f) {
		// Children are deleted first because File.delete removes only empty directories.
		if (f.exists()) {
			File[] files = f.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Failures inside subdirectories are not propagated; only the final delete
						// of f decides the result.
						deleteRecursively(files[i]);
					}
					else {
						if (!files[i].delete()) {
							logger.warn("can't delete " + files[i].getAbsolutePath());
						}
					}
				}
			}
		}

		// Also returns false when f did not exist.
		return f.delete();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
