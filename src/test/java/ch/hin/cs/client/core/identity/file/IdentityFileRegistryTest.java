package ch.hin.cs.client.core.identity.file;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.model.IdentityStatus;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.identity.IdentityRegistry;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentityFileRegistryTest {

    /**
     * J20: identities added, switched, commented and removed; a registry restarted on the same
     * identities.xml sees every change. Removing the active identity leaves none active.
     */
    @Test
    void changesSurviveARestart(@TempDir Path dir) {
        String file = dir.resolve("identities.xml").toString();
        IdentityRegistry registry = open(file);
        registry.addIdentity(new Identity("anna"));
        registry.addIdentity(new Identity("bert"));
        registry.setActiveIdentity("anna");
        registry.setActiveIdentity("bert");
        Identity bert = registry.getIdentity("bert");
        bert.setComment("Praxis");
        registry.updateIdentity(bert);
        assertThrows(IdentityRegistryException.class, () -> registry.addIdentity(new Identity("anna")));

        IdentityRegistry restarted = open(file);
        assertEquals(Set.of(new Identity("anna"), new Identity("bert")), restarted.getIdentities());
        assertEquals("Praxis", restarted.getActiveIdentity().getComment());
        restarted.removeIdentityByLoginName("anna");
        assertEquals("bert", restarted.getActiveLoginName());
        restarted.removeIdentity(restarted.getActiveIdentity());
        assertNull(restarted.getActiveIdentity());

        IdentityRegistry again = open(file);
        assertNull(again.getActiveLoginName());
        assertEquals(0, again.getIdentities().size());
    }

    /**
     * Callers get copies: every value set on an identity comes back from getIdentity, and all but
     * the run-time key store status come back after a restart.
     */
    @Test
    void everyValueIsCopiedAndStored(@TempDir Path dir) {
        String file = dir.resolve("identities.xml").toString();
        Identity identity = new Identity("anna");
        identity.setDisplayName("Anna Muster");
        identity.setComment("Praxis");
        identity.setKeyStorePath(dir.resolve("anna.hin").toString());
        identity.setCertificateSerialNumber("1f3a");
        identity.setType("Member");
        identity.setAccountKind(AccountKind.EXPIRING);
        identity.setAccessMode(AccessMode.HIN_CLIENT_INACTIVE);
        identity.setLastLogin(Calendar.getInstance());
        identity.setKeystoreStatus(IdentityStatus.UNAVAILABLE);
        IdentityRegistry registry = open(file);
        registry.addIdentity(identity);

        assertSameValues(identity, registry.getIdentity("anna"));
        assertEquals(IdentityStatus.UNAVAILABLE, registry.getIdentity("anna").getKeystoreStatus());
        assertSameValues(identity, open(file).getIdentity("anna"));
    }

    private static IdentityRegistry open(String file) {
        return new IdentityFileRegistry(file, new IdentityStore()).getRegistry();
    }

    private static void assertSameValues(Identity expected, Identity actual) {
        assertAll(() -> assertEquals(expected.getLoginName(), actual.getLoginName()),
                () -> assertEquals(expected.getDisplayName(), actual.getDisplayName()),
                () -> assertEquals(expected.getComment(), actual.getComment()),
                () -> assertEquals(expected.getKeyStorePath(), actual.getKeyStorePath()),
                () -> assertEquals(expected.getCertificateSerialNumber(), actual.getCertificateSerialNumber()),
                () -> assertEquals(expected.getType(), actual.getType()),
                () -> assertEquals(expected.getAccountKind(), actual.getAccountKind()),
                () -> assertEquals(expected.getAccessMode(), actual.getAccessMode()),
                () -> assertEquals(expected.getLastLogin().getTimeInMillis(), actual.getLastLogin().getTimeInMillis()));
    }
}
