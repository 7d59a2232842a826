package ch.hin.cs.client.ui.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class PasswordLockoutTest {

    /** Default lockouts: 5 minutes at 5 failures, 15 at 20 and at every further multiple of 5. */
    @Test
    void lockoutCounts() {
        PasswordLockout lockout = PasswordLockout.createDefault();
        int[] counts = { 1, 4, 5, 6, 10, 19, 20, 23, 25, 30 };
        long[] minutes = { 0, 0, 5, 0, 0, 0, 15, 0, 15, 15 };
        for (int i = 0; i < counts.length; i++) {
            assertEquals(Duration.ofMinutes(minutes[i]), lockout.timeoutFor(counts[i]), "count " + counts[i]);
        }
    }

    /**
     * A lockout ends after its time; the same count then unlocks at once instead of locking again.
     * A lower count in between, as after a reset, makes that count lock again.
     */
    @Test
    void servedLockoutIsNotRepeated() throws Exception {
        PasswordLockout lockout = new PasswordLockout(Map.of(2, Duration.ofMillis(50)));
        List<String> events = new CopyOnWriteArrayList<>();
        PasswordLockout.LockoutCallback callback = new PasswordLockout.LockoutCallback() {
            public void onLockout(Duration timeout) {
                events.add("locked " + timeout.toMillis());
            }

            public void onUnlocked(boolean reset) {
                events.add("unlocked " + reset);
            }
        };
        lockout.handleIncorrectPassword("anna", 2, callback);
        Thread.sleep(500);
        lockout.handleIncorrectPassword("anna", 2, callback);
        assertEquals(List.of("locked 50", "unlocked true", "unlocked false"), events);
        lockout.handleIncorrectPassword("anna", 1, callback);
        lockout.handleIncorrectPassword("anna", 2, callback);
        assertEquals(List.of("locked 50", "unlocked true", "unlocked false", "unlocked false", "locked 50"), events);
        lockout.cancelAll();
    }
}
