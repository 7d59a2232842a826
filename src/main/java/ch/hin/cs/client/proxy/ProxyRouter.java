package ch.hin.cs.client.proxy;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.core.Client2Redirect;
import ch.hin.cs.client.core.MultiIdSetting;
import ch.hin.cs.client.core.loader.ac2.HostMatcher;
import ch.hin.cs.client.core.loader.client.ClientMatcher;
import ch.hin.cs.client.core.loader.settings.SettingReader;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilter;
import ch.hin.cs.client.core.redirect.RedirectRule;
import ch.hin.cs.client.core.redirect.RedirectRules;
import ch.hin.cs.client.core.session.AccessCheck;
import ch.hin.cs.client.core.session.AccessDeniedException;
import ch.hin.cs.client.core.session.ServerConnection;
import ch.hin.cs.client.core.session.Session;
import ch.hin.cs.client.core.session.SessionFactory;
import ch.hin.cs.client.errorpage.ErrorPageFactory;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.status.ConnectionStateTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.time.ZonedDateTime;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * Creates the sessions of the HTTP proxy. A session reads the browser's request and either
 * redirects it to https, answers it with an error page, or hands it on to the
 * {@link HttpProxyHandler} on the handler pool. The rule lists are replaced through the resolve
 * methods while the proxy runs.
 */
public class ProxyRouter implements SessionFactory {

    private static final Logger logger = Logger.getLogger(ProxyRouter.class);

    private final HttpProxyHandler handler;
    private final Executor handlerPool;
    private final SsoCookieStore ssoCookieStore;
    private final AccessCheck accessCheck;
    private final ErrorPageFactory errorPageFactory;
    private final IdentityRegistry identityRegistry;

    private volatile UserAgentFilter userAgentFilter;
    private volatile SettingReader settingReader;
    private volatile ClientMatcher clientMatcher;
    private volatile HostMatcher hostMatcher;

    public ProxyRouter(HttpProxyHandler handler, Configuration configuration, Executor handlerPool, SsoCookieStore ssoCookieStore,
            AccessCheck accessCheck, ConnectionStateTracker connectionStateTracker, ErrorPageFactory errorPageFactory,
            IdentityRegistry identityRegistry, UserAgentFilter userAgentFilter, SettingReader settingReader,
            ClientMatcher clientMatcher, HostMatcher hostMatcher) {
        this.handler = handler;
        this.handlerPool = handlerPool;
        this.ssoCookieStore = ssoCookieStore;
        this.accessCheck = accessCheck;
        this.errorPageFactory = errorPageFactory;
        this.identityRegistry = identityRegistry;
        this.userAgentFilter = userAgentFilter;
        this.settingReader = settingReader;
        this.clientMatcher = clientMatcher;
        this.hostMatcher = hostMatcher;
    }

    public void resolve(UserAgentFilter userAgentFilter) {
        this.userAgentFilter = userAgentFilter;
    }

    public void resolve(SettingReader settingReader) {
        this.settingReader = settingReader;
    }

    public void resolve(ClientMatcher clientMatcher) {
        this.clientMatcher = clientMatcher;
    }

    public void resolve(HostMatcher hostMatcher) {
        this.hostMatcher = hostMatcher;
    }

    @Override
    public Session createSession() {
        return new RouterSession();
    }

    /**
     * Built per request from the lists current at that time.
     */
    private RedirectRule redirectRule() {
        final SettingReader settings = settingReader;
        return RedirectRules.standard(MultiIdSetting.from(identityRegistry, settings), userAgentFilter,
                () -> settings.getBoolean("proxifyOnHINProxies", false), clientMatcher, hostMatcher);
    }

    private final class RouterSession implements Session {

        private ServerConnection clientConnection;

        @Override
        public void setClientConnection(ServerConnection clientConnection) {
            this.clientConnection = clientConnection;
        }

        @Override
        public void run() {
            boolean handedOn = false;
            try {
                handedOn = route(clientConnection.getInputStream(), clientConnection.getOutputStream());
            } catch (IOException e) {
                logger.error("Cannot answer the browser's request.", e);
            } finally {
                // A request handed on is closed by the handler's task.
                if (!handedOn) {
                    clientConnection.close();
                }
            }
        }

        /**
         * @return true if the request was handed on to the handler
         */
        private boolean route(InputStream in, OutputStream out) throws IOException {
            final Client2Redirect request;
            try {
                request = Client2Redirect.createOrDefault(in, ZonedDateTime.now(), redirectRule());
                // The request line is parsed on first use, so a malformed one fails here.
                request.getRequestInfo();
            } catch (RuntimeException e) {
                logger.warn("Malformed request: " + e.getMessage());
                errorPageFactory.create(HttpURLConnection.HTTP_BAD_REQUEST, null, e.getMessage()).writeTo(out);
                return false;
            }

            if (request.writeRedirect(out)) {
                out.flush();
                return false;
            }

            if (handler.isSecure(request)) {
                try {
                    accessCheck.check();
                } catch (AccessDeniedException e) {
                    errorPageFactory.create(HttpURLConnection.HTTP_FORBIDDEN, request, e.getMessage()).writeTo(out);
                    return false;
                }
            }

            handlerPool.execute(() -> {
                try {
                    handler.handle(request, request.getBody(), out, ssoCookieStore);
                } finally {
                    clientConnection.close();
                }
            });
            return true;
        }
    }
}
