package ch.hin.cs.client.check;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.model.IdentityStatus;
import ch.hin.cs.client.identity.IdentityRegistry;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Checks that the key store file of an identity exists and records the result as the identity's
 * keystore status.
 */
public class KeyStoreValidator
{
   private static final Logger logger = Logger.getLogger(KeyStoreValidator.class);

   /**
    * @return <code>false</code> when the active identity's key store is missing; <code>true</code>
    *         otherwise, also without an active identity.
    */
   public static boolean isAvailable(IdentityRegistry registry)
   {
      Identity active = registry.getActiveIdentity();
      return active == null || !checkKeyStore(registry, active);
   }

   /**
    * @return <code>true</code> when the key store of the identity is unusable.
    */
   public static boolean checkKeyStore(IdentityRegistry registry, Identity identity)
   {
      String path = identity.getKeyStorePath();
      boolean unavailable = path == null || !new File(path).isFile();
      IdentityStatus status = unavailable ? IdentityStatus.UNAVAILABLE : null;
      if (identity.getKeystoreStatus() != status)
      {
         identity.setKeystoreStatus(status);
         try
         {
            registry.updateIdentity(identity);
         }
         catch (IdentityRegistryException e)
         {
            logger.warn("Could not store the keystore status of " + identity.getLoginName(), e);
         }
      }
      return unavailable;
   }
}
