package ch.hin.cs.client.identity2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.server.service.certificate.CertificateService;
import ch.hin.cs.server.service.certificate.CertificateState;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.certificate.CertificateValidityStatus;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateService;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateStatus;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateStatusMappingTest {

    @TempDir
    Path dir;

    /**
     * The restricted service answers first; INVALID or no answer falls back to the public service,
     * where a not yet valid certificate counts as valid. Each status gives the identity its kind
     * and access mode.
     */
    @Test
    void mapsTheServiceAnswersOntoTheIdentity() throws Exception {
        IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Identity anna = new Identity("anna");
        anna.setCertificateSerialNumber("1f");
        registry.addIdentity(anna);
        registry.setActiveIdentity("anna");

        check(registry, RestrictedCertificateStatus.WILL_EXPIRE_SOON, null, CertificateValidityStatus.WILL_EXPIRE_SOON, AccountKind.ALMOST_EXPIRED, AccessMode.OK);
        check(registry, RestrictedCertificateStatus.HIN_CLIENT_INACTIVE, null, CertificateValidityStatus.HIN_CLIENT_INACTIVE, AccountKind.OK, AccessMode.HIN_CLIENT_INACTIVE);
        check(registry, RestrictedCertificateStatus.INVALID, CertificateState.EXPIRED_EXISTS, CertificateValidityStatus.EXPIRED_EXISTS, AccountKind.REVOKED, AccessMode.OK);
        check(registry, null, CertificateState.NOT_VALID_YET, CertificateValidityStatus.VALID, AccountKind.OK, AccessMode.OK);
        check(registry, null, CertificateState.USER_INACTIVE, CertificateValidityStatus.USER_INACTIVE, AccountKind.OK, AccessMode.INACTIVE);
    }

    private static void check(IdentityRegistry registry, RestrictedCertificateStatus restricted, CertificateState inactive,
            CertificateValidityStatus status, AccountKind kind, AccessMode mode) throws Exception {
        CertificateAuthenticator authenticator = new CertificateAuthenticator(new DelegatingAuthenticationManager(), registry,
                SecurityFactory.createKeyStoreFileOps(), new AsyncRunnerProvider().getCachedRunner(), new CertificateValidityChecker(
                        answering(CertificateService.class, inactive), answering(RestrictedCertificateService.class, restricted)));

        assertEquals(status, authenticator.checkActiveIdentity("anna"));
        assertEquals(kind, registry.getIdentity("anna").getAccountKind());
        assertEquals(mode, registry.getIdentity("anna").getAccessMode());
    }

    private static <T> T answering(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> answer));
    }
}
