/*
 * Holds one current Version and a VersionCatalog, created with false, that collects every version
 * passed to addVersion.
 */
package ch.hin.cs.client.identity2;

import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionCatalog;

public class SettingsHolder {

  private Version version;

  private VersionCatalog registry = new VersionCatalog(false);

  public void addVersion(Version _version) {
    registry.add(_version);
  }

  public VersionCatalog getRegistry() {
    return registry;
  }

  public Version getVersion() {
    return version;
  }

  public void setVersion(Version _version) {
    this.version = _version;
  }

}
