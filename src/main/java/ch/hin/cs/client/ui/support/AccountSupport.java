/*
 * Orders Identity sets for display and builds the command that opens language-specific support
 * documentation in the desktop browser. sortedCopy relies on the comparator from newAccountSet,
 * and emailHelpAction reads a URL from Configuration before handing it to DesktopOpener, both
 * found through ServiceLocator.
 */
package ch.hin.cs.client.ui.support;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class AccountSupport {
  private static final Logger logger = Logger.getLogger(AccountSupport.class);

  /**
   * Sorted access identifier descending by sort key, then by name
   *
   * @param identifiers to be sorted
   * @return A sorted copy
   */
  public SortedSet<Identity> sortedCopy(Set<Identity> identifiers) {
    final SortedSet<Identity> list = newAccountSet();

    // A null input yields an empty sorted set instead of an exception.
    if (identifiers != null) {
      list.addAll(identifiers);
    }
    return list;
  }

  public SortedSet<Identity> newAccountSet() {
    return new TreeSet<>(new Comparator<Identity>() {

      @Override
      public int compare(Identity o1, Identity o2) {
        int res;

        // Identities with a last login sort first, newest first; those without one go last,
        // ordered by name ignoring case. Example: A at t2, B at t1 and C with none gives A, B, C.
        if ((o1.getLastLogin() == null) && (o2.getLastLogin() == null)) {
          res = o1.getLoginName().compareToIgnoreCase(o2.getLoginName());
        } else if (o1.getLastLogin() == null) {
          res = 1;
        } else if (o2.getLastLogin() == null) {
          res = -1;
        } else {
          res = o2.getLastLogin().compareTo(o1.getLastLogin());

          if (res == 0) {
            // A zero result makes the TreeSet treat two identities as one, so equal last logins
            // whose names differ only in case keep only one of them.
            res = o1.getLoginName().compareToIgnoreCase(o2.getLoginName());
          }
        }
        return res;
      }
    });
  }

  public static Command emailHelpAction() {
    return new Command() {
      @Override
      public void execute() {
        try {
          // For language de the key becomes supportdocs.url.de.
          String docKey = "supportdocs.url." + Messages.getLanguage();
          String docUrl = ServiceLocator.getService(Configuration.class).getString(docKey);
          ServiceLocator.getService(DesktopOpener.class).browse(docUrl);
        } catch (DesktopException e) {
          logger.error("Could not open the help for configuring email clients", e);
          ServiceLocator.getService(Notifier.class).showError(
              Messages.getMessage("ConfirmationController.Error.CouldNotOpenHelpForBrowserConfiguration"),
              e);
        }
      }
    };
  }
}
