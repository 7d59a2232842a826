package ch.hin.cs.client.archive;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Joins the path elements of the supplied array into a path with the OS specific file separator.
	 *
	 * @param pathElements
	 *            the path elements to join
	 * @return a String containing the joined path elements
	 */
	public static String join(String... pathElements) {
		// Null or zero elements yield null rather than an empty string.
		if (pathElements == null || pathElements.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean addSeparator = false;
		// The separator goes only between elements: join("a", "b") gives a/b on Unix and a\b on
		// Windows.
		for (String pathElement : pathElements) {
			if (addSeparator) {
				sb.append(File.separator);
			}
			sb.append(pathElement);

			addSeparator = true;
		}
		return sb.toString();
	}

	/**
	 * Determines whether the given file can overwritten. The file is overwritten if it exists and can be opened for
	 * writing.
	 *
	 * @param file
	 *            the file to query
	 * @return true if the file can overwritten, false otherwise
	 */
	public boolean isWritableFile(File file) {
		return file.exists() && file.canWrite();
	}

	/**
	 * Determines whether the given directory exists and a file can be created inside it.
	 *
	 * @param directory
	 *            the directory to query
	 * @return true if a file can be written to it, false otherwise
	 *
	 * @see IoUtils#canWriteBytesInDirectory(File, long)
	 */
	public boolean isWritableDirectory(File directory) {
		// Writes and removes a 22-byte temporary file. Throws IllegalArgumentException if the path
		// is not a directory.
		return IoUtils.canWriteBytesInDirectory(directory, 22);
	}

	/**
	 * This will create the specified directories. It will also create any missing parent directories. For example
	 * <code>d.createDirectories(new File("a/b/c/d");</code> will create 4 directories (if (d) doesn't already exist),
	 * "a", "a/b", "a/b/c", and "a/b/c/d".
	 *
	 * @param directory
	 *            the file or directory to create
	 *
	 * @return true if the directories were created, false otherwise
	 */
	public boolean createDirectories(File directory) {
		// Any existing path returns true, even a plain file.
		return directory.exists() ? true : directory.mkdirs();
	}

	/**
	 * Copies the source file to the destination file.
	 *
	 * @param source
	 *            the file to copy from
	 * @param destination
	 *            the file to copy to
	 *
	 * @throws IOException
	 */
	public void copyFile(File source, File destination) throws IOException {
		IoUtils.copyFile(source, destination);
	}

	/**
	 * Deletes the given file if it exists. The directory must be empty to be able to be deleted.
	 *
	 * @param file
	 *            the file to delete
	 * @return whether the file has been successfully been deleted
	 */
	public boolean deleteFile(File file) {
		// A directory is deleted only when it is empty; otherwise this returns false.
		return file.delete();
	}

	/**
	 * Checks whether a file or directory exists.
	 *
	 * @param file
	 *            the file to check
	 * @return true if the file exists, false otherwise
	 */
	public boolean fileExists(File file) {
		return file.exists();
	}

}
