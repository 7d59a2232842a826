// Stands in for the install4j API description of a file being installed.
package com.install4j.api.context;

import java.io.File;

public interface FileInfo {
    File getDestinationFile();
}
