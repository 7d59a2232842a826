package ch.hin.cs.client.platform.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.platform.proxy.mac.SafariProxySettingsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProxySettingsComponentTest {

    /** A proxysettings tool that keeps the network service's proxy settings in two files beside it. */
    private static final String SCRIPT = "#!/bin/sh\nd=$(dirname \"$0\")\ncase \"$1\" in\n"
            + "get_network_state) echo 'PrimaryInterface : en0' ;;\n"
            + "get_network_services) echo '(1) Wi-Fi'; echo '(Hardware Port: Wi-Fi, Device: en0)' ;;\n"
            + "get_proxy_settings) cat \"$d/http\" \"$d/pac\" ;;\n"
            + "set_http_proxy) e=0; [ \"$5\" = on ] && e=1\n"
            + "  printf 'HTTPEnable : %s\\nHTTPProxy : %s\\nHTTPPort : %s\\n' \"$e\" \"$3\" \"$4\" > \"$d/http\" ;;\n"
            + "enable_auto_proxy) echo 'ProxyAutoConfigEnable : 1' > \"$d/pac\" ;;\n"
            + "disable_auto_proxy) echo 'ProxyAutoConfigEnable : 0' > \"$d/pac\" ;;\n"
            + "*) exit 3 ;;\nesac\n";

    @TempDir
    Path dir;

    /** J26 on macOS: Safari through the proxysettings command. */
    @Test
    void safariProxySetOnStartRestoredOnStopAndAfterUncleanExit() throws Exception {
        Path tool = Files.writeString(dir.resolve("tool.sh"), SCRIPT);
        assertTrue(tool.toFile().setExecutable(true));
        Files.writeString(dir.resolve("http"), "HTTPEnable : 1\nHTTPProxy : corp.example\nHTTPPort : 3128\n");
        Files.writeString(dir.resolve("pac"), "ProxyAutoConfigEnable : 1\n");
        Configuration configuration = configuration("proxy.safari.active");
        System.setProperty("proxysettingscommand", tool.toString());
        try {
            cycle(() -> new ImproperShutdownProxyManager(new SafariProxySettingsManager(dir.toString()), configuration,
                    "proxy.safari.active"), () -> read("http") + read("pac"), configuration, dir.resolve("Safari.dat").toFile(),
                    "1 corp.example 3128 1 ", "1 127.0.0.1 5016 0 ");
        } finally {
            System.clearProperty("proxysettingscommand");
        }
    }

    private String read(String file) throws Exception {
        return Files.readString(dir.resolve(file)).replaceAll("[A-Za-z]+ : ", "").replace('\n', ' ');
    }

    public static Configuration configuration(String activeKey) {
        return new CommandLineConfiguration(new String[] { activeKey + "=true", "hinclient.proxy.host=127.0.0.1",
                "hinclient.httpproxy.port=5016" });
    }

    public interface State {
        String get() throws Exception;
    }

    /**
     * One run that starts and stops, one run that exits without stop, and the start-up step of the
     * next run as BaseApplicationStarter takes it (a left settings file is restored with the cleanup mark).
     */
    public static void cycle(Supplier<ProxySettingsManager> run, State state, Configuration configuration, File file,
            String original, String set) throws Exception {
        ProxySettingsComponent component = new ProxySettingsComponent("c", configuration, run.get(), file,
                new ProxySettingsStorage());
        component.start();
        assertEquals(set, state.get());
        assertTrue(file.exists());
        component.stop();
        assertEquals(original, state.get());
        assertFalse(file.exists());

        new ProxySettingsComponent("c", configuration, run.get(), file, new ProxySettingsStorage()).start();
        assertEquals(set, state.get());
        assertTrue(file.exists());
        new ProxySettingsRestorer(run.get(), file).restoreSettings(true);
        assertEquals(original, state.get());
        assertFalse(file.exists());
    }
}
