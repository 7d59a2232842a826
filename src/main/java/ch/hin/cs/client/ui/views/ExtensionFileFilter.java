/*
 * Accepts file names that end in ".hin", ignoring case; a null directory, a null name or an empty
 * name is rejected.
 */
package ch.hin.cs.client.ui.views;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        if (dir == null || name == null || name.length() == 0) {
            return false;
        }

        name = name.toLowerCase();
        return name.endsWith(".hin");
    }
}
