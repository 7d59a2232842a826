package ch.hin.cs.client.check;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.VersionCatalog;

import org.apache.log4j.Logger;

/**
 * Version listener of the daily VersionCheck; logs the versions the server lists. Platform and
 * configuration are not needed for that.
 */
public class VersionSource implements VersionCheckListener
{
   private static final Logger logger = Logger.getLogger(VersionSource.class);

   public VersionSource(Platform platform, Configuration configuration)
   {
   }

   public void onVersionsLoaded(VersionCatalog versionCatalog, String currentVersion)
   {
      logger.info("Running version " + currentVersion + ", versions on the server: " + versionCatalog.getVersions());
   }
}
