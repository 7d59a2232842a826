package ch.hin.cs.client.check;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionCatalog;
import ch.hin.cs.client.core.version.VersionCatalogException;
import ch.hin.cs.client.core.version.VersionNumber;
import ch.hin.cs.client.core.version.VersionValidity;
import ch.hin.cs.client.core.version.VersionsFactory;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.upgrade.error.VersionListException;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.ui.i18n.Messages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Compares the running version with the server's version catalog, adds validity and upgrade
 * messages, and blocks or unblocks the connection.
 */
public class VersionCheck extends AbstractCheck
{
   private static final Logger logger = Logger.getLogger(VersionCheck.class);
   private VersionsFactory versionSource;
   private String currentVersion;
   private MessageAction messageSource = new UpgradeAction();
   private ConnectionStateTracker connectivity;
   private Configuration settings;
   private VersionCheckListener versionStore;
   private Platform javaInfo;
   private UpgradeService repository;

   public VersionCheck(Platform javaInfo, String currentVersion, VersionsFactory versionSource, ConnectionStateTracker connectivity, Configuration settings, VersionCheckListener versionStore, UpgradeService repository)
   {
      super(Messages.getMessage("VersionCheck.title"));
      this.javaInfo = javaInfo;
      this.currentVersion = currentVersion;
      this.versionSource = versionSource;
      this.connectivity = connectivity;
      this.settings = settings;
      this.versionStore = versionStore;
      this.repository = repository;
   }

   protected void doCheck()
   {
      // When set, upgrade hints are not shown, blocking errors tell the user to ask an
      // administrator, and the version listener is not notified.
      final boolean upgradeIsDisabled = settings.getBoolean("client.upgrade.disabled");

      try
      {
         VersionCatalog catalog = versionSource.getVersionCatalog();
         // Null when the catalog does not list the running version.
         Version current = catalog.getVersion(currentVersion);
         Calendar now = Calendar.getInstance();

         if (current != null)
         {
            // These messages come first, before any blocking or upgrade message added below.
            var buildMessages = buildVersionMessages(current);
            buildMessages.stream().forEach(this::addMessage);
         }
         // unknown or too old version?
         if (current == null)
         {
            logger.warn("No matching version found for currentVersion=" + currentVersion);

            // An unlisted version blocks only when a newer, non-deprecated version with an unset
            // or passed validity date exists.
            Version newest = findNewestVersion(catalog, now);
            if (newest != null)
            {
               // unknown or too old version
               reportUpgradeError(upgradeIsDisabled, Messages.getMessage("VersionCheck.Error.CurrentVersionNotFound"));
            }
            else
            {
               // no newer version is available
               connectivity.setBlocked(false);
            }
         }
         // If the current version has expired, block client and show current
         // validity message
         else if (isExpired(current.getCurrentValidity(), now))
         {
            // An expired current version blocks the client whatever upgrades exist.
            reportUpgradeError(upgradeIsDisabled, current.getCurrentValidity().getMessage().getText());
         }
         // If the current version has not yet expired, check for upgrades
         else
         {
            // If upgrade validity has expired, show upgrade validity message as a warning
            if (isExpired(current.getUpgradeValidity(), now))
            {
               // A passed upgrade date only warns; the client stays unblocked.
               connectivity.setBlocked(false);
               if (!upgradeIsDisabled)
               {
                  String message = current.getUpgradeValidity().getMessage().getText();
                  if (null != message && !message.isEmpty())
                  {
                     addMessage(new Message(MessageLevel.WARNING, message, messageSource));
                  }
               }
            }
            // Inform about upgrades if newer version is available
            else
            {
               connectivity.setBlocked(false);
               if (!upgradeIsDisabled)
               {
                  // The newest version's own validity text becomes an INFO message.
                  Version newest = findNewestVersion(catalog, now);
                  if (newest != null)
                  {
                        VersionValidity validity = newest.getValidity();
                      // A missing validity, message or text skips the message.
                      if(validity != null) {
                          LocalizedMessage text = validity.getMessage();
                          if(text != null) {
                              String message = text.getText();
                              if (null != message && !message.isEmpty())
                              {
                                  addMessage(new Message(MessageLevel.INFO, message, messageSource));
                              }
                          }
                      }
                  }
               }
            }

         }

         // notify the version listener
         if (!upgradeIsDisabled)
            versionStore.onVersionsLoaded(catalog, currentVersion);
      }
      catch (VersionCatalogException e)
      {
         // A load failure only warns and leaves the blocked state as it was.
         logger.warn("Could not load Versions from server", e);
         addMessage(new Message(MessageLevel.WARNING, Messages.getMessage("VersionCheck.Warning.CouldNotLoadVersions")));
      }
      
      // Checked even when the catalog could not be loaded.
      if (javaInfo.isJava5())
      {
         addMessage(new Message(MessageLevel.WARNING, Messages.getMessage("VersionCheck.Error.JavaVersionOutdated")));
      }
   }

   private List<Message> buildVersionMessages(Version current)
   {
        List<Message> messages = new ArrayList<>();

                // Add current version validity date to the message
                if(current.getCurrentValidity() != null) {
                    Calendar validUntilDate = current.getCurrentValidity().getDate();

                    // Exactly one message: ERROR when expired, a WARNING with days left when only
                    // the upgrade date passed, else a WARNING with the valid-until date.
                    if(VersionValidity.isExpired(current.getCurrentValidity())) {
                        // Current version is expired
                        messages.add(new Message(MessageLevel.ERROR, Messages.getMessage("CurrentVersionController.CurrentVersionIsExpired", validUntilDate.getTime()), messageSource));
                    } else if(VersionValidity.isExpired(current.getUpgradeValidity())) {
                        // Upgrade validity has expired, show the days left
                        messages.add(new Message(MessageLevel.WARNING, Messages.getMessage("CurrentVersionController.VersionIsValidForXDays", current.getCurrentValidity().getDaysLeft(), validUntilDate.getTime()), messageSource));
                    } else {
                        // Current version is generally valid
                        messages.add(new Message(MessageLevel.WARNING, Messages.getMessage("CurrentVersionController.VersionIsValidUntil", validUntilDate.getTime()), messageSource));
                    }
                }

        // Get list of possible upgrades
        try
        {
            // Drops deprecated entries and any equal to current, in the order the service returns
            // them; the rest need not be newer.
            List<String> upgrades = repository.listAvailableVersions(current.getVersionNumber().getVersionString())
                    .getRegistry().getVersions().stream()
                    .filter(version -> !version.isDeprecated() && !version.equals(current))
                    .map(version -> version.getVersionNumber().getVersionString())
                    .collect(Collectors.toList());

            // If any upgrade is available, add information about available upgrades
            if(upgrades.isEmpty() == false) {
                String availableUpgrades = Messages.getMessage("UpgradeListView.AvailableUpgrades") + ": " + String.join(", ", upgrades);
                // The upgrade list carries no action, unlike the validity messages.
                messages.add(new Message(MessageLevel.INFO, availableUpgrades));
            }
        }
        catch (VersionListException e)
        {
            logger.error("Could not get available versions", e);
            String availableUpgrades = "Could not get available versions: " + e.getMessage();
            // A listing failure becomes an ERROR message; the validity message already added is
            // kept.
            messages.add(new Message(MessageLevel.ERROR, availableUpgrades));
        }
        return messages;

   }

   /**
    * Blocks the client. If upgrades are disabled, the user has to inform an
    * administrator that the client is outdated. If upgrades are enabled, the
    * given message is shown.
    * 
    * @param upgradeIsDisabled
    */
   private void reportUpgradeError(final boolean upgradeIsDisabled, final String messageText)
   {
      // Blocks even when no message follows because the text is null or empty.
      connectivity.setBlocked(true);
      if (upgradeIsDisabled)
      {
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("VersionCheck.Error.VersionOutdatedInformAdministrator")));
      }
      else if (null != messageText && !messageText.isEmpty())
      {
         addMessage(new Message(MessageLevel.ERROR, messageText, messageSource));
      }
   }

   /**
    * If it exists, returns the newest version available in the provided
    * catalogue. A newer version exists when
    * <code>currentVersion.compareTo(found)</code> &lt; 0, it is not deprecated
    * and it has no validity specified or the date of its validity has passed.
    * 
    * @param versions
    * @return a newer version, or null if one could not be found.
    */
   private Version findNewestVersion(VersionCatalog versions, Calendar now)
   {
      // Parsed on every call from the version string given to the constructor.
      VersionNumber current = new VersionNumber(currentVersion);
      Version newest = null;

      for (Version version : versions.getVersions())
      {
         if (!version.isDeprecated() && version.getVersionNumber().compareTo(current) > 0)
         {
            VersionValidity validity = version.getValidity();
            // Keeps the highest qualifying number; with current 2.1, a passed 2.2 and a
            // future-dated 2.3, the result is 2.2.
            if ((validity == null || isExpired(validity, now)) && (newest == null || version.getVersionNumber().compareTo(newest.getVersionNumber()) > 0))
            {
               newest = version;
            }
         }
      }
      return newest;
   }

   /**
    * @param validity
    * @return <code>true</code> if the given validity is not <code>null</code>
    *         and has expired given the current date. <code>false</code>
    *         otherwise.
    */
   private boolean isExpired(VersionValidity validity, Calendar now)
   {
      // Strictly after the date; a null validity never counts as expired.
      return validity != null && now.after(validity.getDate());
   }
}
