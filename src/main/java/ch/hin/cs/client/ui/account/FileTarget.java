/*
 * Mutable pair tying a file to the Version it targets; both fields stay null until set.
 */
package ch.hin.cs.client.ui.account;

import java.io.File;

import ch.hin.cs.client.core.version.Version;

public class FileTarget {
  private Version target;
  private File file;

  public File getFile() {
    return file;
  }

  public Version getTarget() {
    return target;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public void setTarget(Version target) {
    this.target = target;
  }
}
