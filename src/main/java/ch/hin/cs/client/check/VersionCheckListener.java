/*
 * Callback receiving the loaded version catalog and the running version string.
 */
package ch.hin.cs.client.check;

import ch.hin.cs.client.core.version.VersionCatalog;

public interface VersionCheckListener
{
   void onVersionsLoaded(VersionCatalog versionCatalog, String currentVersion);
}
