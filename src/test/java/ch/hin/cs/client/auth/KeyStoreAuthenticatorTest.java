package ch.hin.cs.client.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.security.TestCa;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;
import ch.hin.cs.client.ui.support.PasswordLockout;

import java.nio.file.Path;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreAuthenticatorTest {

    @TempDir
    Path dir;

    private final TestCa ca = new TestCa();

    /**
     * J16: the active identity's store opens with its passphrase after a wrong one was counted;
     * the socket factory presents its certificate to a server that asks for one. Logout drops
     * it, and the session timeout logs out again after session.timeout.
     */
    @Test
    void unlocksTheActiveIdentityForTls() throws Exception {
        Deque<String> typed = new ArrayDeque<>(List.of("wrong", "Secret1Pass", "Secret1Pass"));
        List<Integer> counted = new ArrayList<>();
        DelegatingAuthenticationManager authenticator = new DelegatingAuthenticationManager();
        KeyStoreAuthenticator keyStoreAuthenticator = authenticator("anna", "Secret1Pass", authenticator, state -> {
            counted.add(state.failureCount("anna"));
            return new Credentials("anna", typed.pop().toCharArray());
        });

        SSLSocketFactory factory = keyStoreAuthenticator.getSslSocketFactory();
        assertEquals(List.of(0, 1), counted);
        assertEquals(0, IncorrectPasswordState.sharedHolder().getState().failureCount("anna"));
        assertEquals("Member", new CertificateDetails().getSubjectOrganizationUnit(authenticator.getCertificate()));
        try (SSLServerSocket server = (SSLServerSocket) ca.serverContext().getServerSocketFactory().createServerSocket(0)) {
            server.setNeedClientAuth(true);
            CompletableFuture<Certificate> peer = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.getOutputStream().write(1);
                    return socket.getSession().getPeerCertificates()[0];
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            try (SSLSocket client = (SSLSocket) factory.createSocket("localhost", server.getLocalPort())) {
                assertEquals(1, client.getInputStream().read());
            }
            assertEquals(authenticator.getCertificate(), peer.get(10, TimeUnit.SECONDS));
        }

        authenticator.logout();
        assertFalse(authenticator.isAuthenticated());

        CountDownLatch loggedOut = new CountDownLatch(1);
        new SessionTimeoutJob("Session Timeout Validator", configuration(), authenticator).start();
        authenticator.addAuthenticationListener((authenticated, trigger) -> {
            if (!authenticated) {
                loggedOut.countDown();
            }
        });
        keyStoreAuthenticator.getSslSocketFactory();
        assertTrue(authenticator.isAuthenticated());
        assertTrue(loggedOut.await(10, TimeUnit.SECONDS));
        assertFalse(authenticator.isAuthenticated());
    }

    /** Wrong passphrases are counted per login; the fifth brings the login dialog's 5 minute lockout. */
    @Test
    void fifthWrongPassphraseLocksTheLoginOut() throws Exception {
        PasswordLockout lockout = PasswordLockout.createDefault();
        List<Duration> waits = new ArrayList<>();
        KeyStoreAuthenticator keyStoreAuthenticator = authenticator("bert", "Secret1Pass", new DelegatingAuthenticationManager(), state -> {
            int failures = state.failureCount("bert");
            if (failures > 0) {
                lockout.handleIncorrectPassword("bert", failures, new PasswordLockout.LockoutCallback() {
                    public void onLockout(Duration timeout) {
                        waits.add(timeout);
                    }

                    public void onUnlocked(boolean reset) {
                    }
                });
            }
            Credentials credentials = new Credentials("bert", "wrong".toCharArray());
            credentials.setCancelled(!waits.isEmpty());
            return credentials;
        });

        assertThrows(AuthenticationAbortedException.class, keyStoreAuthenticator::getSslSocketFactory);
        lockout.cancelAll();
        assertEquals(5, IncorrectPasswordState.sharedHolder().getState().failureCount("bert"));
        assertEquals(List.of(Duration.ofMinutes(5)), waits);
        assertFalse(keyStoreAuthenticator.isAuthenticated());
    }

    /** Choosing no session timeout restarts the job, and the open session then stays open. */
    @Test
    void noSessionTimeoutKeepsTheSessionOnRestart() throws Exception {
        DelegatingAuthenticationManager authenticator = new DelegatingAuthenticationManager();
        KeyStoreAuthenticator keyStoreAuthenticator = authenticator("carl", "Secret1Pass", authenticator,
                state -> new Credentials("carl", "Secret1Pass".toCharArray()));
        Configuration configuration = configuration();
        SessionTimeoutJob job = new SessionTimeoutJob("Session Timeout Validator", configuration, authenticator);
        job.start();
        keyStoreAuthenticator.getSslSocketFactory();
        Thread.sleep(20);
        configuration.setInt("session.timeout", 0);
        job.restart();
        assertTrue(authenticator.isAuthenticated());
    }

    /** Wired as the starter wires the main authenticator: registry, credential provider, policy. */
    private KeyStoreAuthenticator authenticator(String login, String passphrase, DelegatingAuthenticationManager delegating,
            UserCredentialProvider prompt) throws Exception {
        IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Identity identity = new Identity(login);
        identity.setKeyStorePath(ca.userStore(dir, login, passphrase));
        registry.addIdentity(identity);
        registry.setActiveIdentity(login);
        PassphraseStrengthChecker rule = new PassphraseStrengthChecker(10);
        return new KeyStoreAuthenticator(configuration(), prompt, registry, delegating,
                new PassphraseExpiryPolicy(rule, dir.resolve(".password-policy-data").toFile()));
    }

    private Configuration configuration() throws Exception {
        return new CommandLineConfiguration(new String[] { "truststore.path=" + ca.trustStore(dir, "changeit"),
                "truststore.password=changeit", "session.timeout=300" });
    }
}
