package ch.hin.cs.client.proxy.ie;

import static ch.hin.cs.client.platform.proxy.ProxySettingsComponentTest.configuration;
import static ch.hin.cs.client.platform.proxy.ProxySettingsComponentTest.cycle;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.platform.proxy.ImproperShutdownProxyManager;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InternetExplorerProxyTest {

    /** The WinInet state; it outlives the runs as the system settings do. */
    private ProxyState wininet = new ProxyState(1 | 8, "corp:3128");

    /** InternetExplorerProxy with the WinInet query and write replaced by the field above. */
    private class WinInetStandIn extends InternetExplorerProxy {
        @Override
        public Map<String, String> enableProxy(String proxyServer, int proxyPort) {
            return applyProxyWithState(wininet, proxyServer, proxyPort);
        }

        @Override
        public void disableProxy(Map<String, String> oldState) {
            restoreState(wininet, oldState);
        }

        @Override
        protected void writeState(ProxyState oldProxyState, ProxyState newProxyState) {
            wininet = newProxyState;
        }
    }

    @TempDir
    Path dir;

    /** J26 on Windows: auto-detect off and the HTTP server set; the generic entry comes back on restore. */
    @Test
    void internetExplorerProxySetOnStartRestoredOnStopAndAfterUncleanExit() throws Exception {
        Configuration configuration = configuration("proxy.internetexplorer.active");
        cycle(() -> new ImproperShutdownProxyManager(new WinInetStandIn(), configuration, "proxy.internetexplorer.active"),
                () -> wininet.toString(), configuration, dir.resolve("ie.dat").toFile(),
                "flags={PROXY_TYPE_DIRECT, PROXY_TYPE_AUTO_DETECT}, proxy server={corp:3128}",
                "flags={PROXY_TYPE_DIRECT, PROXY_TYPE_PROXY}, proxy server={ftp=corp:3128;http=127.0.0.1:5016;https=corp:3128}");
    }
}
