package ch.hin.cs.client.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComponentGroupStarterTest {

    private final List<String> events = new ArrayList<>();

    /** The group starts its parts in order, stops them in reverse order, and restarts as stop then start. */
    @Test
    void startsStopsAndRestartsTheGroup() throws Exception {
        Component starter = new ComponentGroupStarter(group("a", "b"), notifier());
        starter.start();
        starter.stop();
        starter.restart();
        assertEquals(List.of("start a", "start b", "stop b", "stop a", "stop b", "stop a", "start a", "start b"), events);
    }

    /** A part that fails is reported through the notifier, the next part still starts, and start fails. */
    @Test
    void failingPartIsReportedThroughTheNotifier() {
        Component starter = new ComponentGroupStarter(group("bad", "b"), notifier());
        ComponentException e = assertThrows(ComponentException.class, starter::start);
        assertEquals(List.of("start bad", "showError Could not start component bad", "start b"), events);
        assertEquals("bad failed", e.getCause().getMessage());
    }

    private ComponentGroup group(String... names) {
        ComponentGroup group = new ComponentGroup();
        for (String name : names) {
            group.add(new Component() {
                public String getName() { return name; }
                public void start() throws ComponentException { record("start"); }
                public void stop() throws ComponentException { record("stop"); }
                public void restart() { throw new UnsupportedOperationException(); }

                private void record(String action) throws ComponentException {
                    events.add(action + " " + name);
                    if (name.equals("bad")) {
                        throw new ComponentException(name + " failed");
                    }
                }
            });
        }
        return group;
    }

    private Notifier notifier() {
        return (Notifier) Proxy.newProxyInstance(Notifier.class.getClassLoader(), new Class<?>[] { Notifier.class },
                (proxy, method, args) -> {
                    events.add(method.getName() + " " + args[0]);
                    return null;
                });
    }
}
