package ch.hin.cs.client.ui.support;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * Tracks lockouts per identifier. pendingUnlocks holds at most one scheduled unlock per
 * identifier, and failedCounts remembers the failure count whose lockout has already been served.
 */
public final class PasswordLockout {

  private static final Logger logger = Logger.getLogger(PasswordLockout.class);

  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  private final ConcurrentMap<String, PendingUnlock> pendingUnlocks = new ConcurrentHashMap<>();
  private final ConcurrentMap<String, Integer> failedCounts = new ConcurrentHashMap<>();

  /**
   * The timeouts after the given failed attempt count. The semantic is that
   * our users can try `key` attempt at logging in, before they are forced to
   * wait `value` time before the next retry. If the failure count has not
   * been reached: no timeout is applied.
   */

  private final Map<Integer, Duration> timeouts;

  /**
   * @param timeouts The lockout timeouts for when some user has reached a
   *      certain number of failed login attempts (e.g. 3 x failed ->
   *      timeout 1m, 5 x failed -> timeout 5m, ...).
   */
  public PasswordLockout(Map<Integer, Duration> timeouts) {
    // A null map throws NullPointerException here; an empty one is rejected because timeoutFor
    // reads the first and last key.
    if (timeouts.isEmpty()) {
      throw new IllegalArgumentException("Timeouts must not be empty");
    }

    // Copied so later changes to the caller's map have no effect.
    this.timeouts = new HashMap<>(timeouts);
  }

  public static PasswordLockout createDefault() {
    return new PasswordLockout(new HashMap<>() {
      {
        put(5, Duration.ofMinutes(5));
        put(20, Duration.ofMinutes(15));
      }
    });
  }

  /**
   * @param attemptCount number of failed attempts
   * @return the timeout for `attemptCount`:
   *      - the configured timeout if `attemptCount` is one of the configured
   *        counts, or
   *      - beyond the largest configured count, the timeout of the largest
   *        count for every multiple of the smallest configured count,
   *      otherwise `0`.
   */
  Duration timeoutFor(int attemptCount) {
    // Example with the default {5: 5m, 20: 15m}: 4 -> 0, 5 -> 5m, 10 -> 0, 20 -> 15m, 23 -> 0, 25
    // -> 15m, 30 -> 15m.
    List<Integer> keys = new ArrayList<>(timeouts.keySet());
    Collections.sort(keys);

    // ..can't fail, because 'timeouts' is not empty.

    return resolveTimeout(attemptCount, keys.get(0), keys.get(keys.size() - 1), keys);
  }

  /**
   * Walks the sorted keys one at a time. An exact match returns its timeout, a smaller count
   * returns 0, and a larger one recurses on the rest. Counts beyond the largest key reach the
   * empty-list case.
   */
  private Duration resolveTimeout(
      int attemptCount,
      int minAttemptCount,
      int maxAttemptCount,
      List<Integer> keys)
  {
    Function<Integer, Duration> r =
        (k) -> Optional.ofNullable(timeouts.get(k)).orElse(Duration.ZERO);

    if (keys.isEmpty()) {
      // Keys must be positive: a smallest key of 0 makes this modulo throw ArithmeticException.
      return (attemptCount % minAttemptCount == 0)
          ? r.apply(maxAttemptCount)
          : Duration.ZERO;
    } else {
      int n = keys.get(0);

      if (attemptCount == n) {
        return r.apply(n);
      } else if (attemptCount < n) {
        return Duration.ZERO;
      } else {
        return resolveTimeout(
            attemptCount,
            minAttemptCount,
            maxAttemptCount,
            keys.subList(1, keys.size()));
      }
    }
  }

  private boolean hasFailureCount(String identifier, int n) {
    int current = Optional.ofNullable(failedCounts.get(identifier)).orElse(0);

    return current == n;
  }

  public void handleIncorrectPassword(
      String identifier,
      int failedCount,
      LockoutCallback handler)
  {
    logger.debug(String.format("Handling incorrect password attempt: %s for %s", failedCount, identifier));

    Duration timeout = timeoutFor(failedCount);

    // A count without a timeout means the served count no longer applies.
    if (timeout.isZero()) {
      failedCounts.remove(identifier);
    }

    // A count whose lockout already ran out is stored in failedCounts, so repeating that same
    // count unlocks at once instead of locking again.
    if (timeout.isZero() || hasFailureCount(identifier, failedCount)) {
      handler.onUnlocked(false);
    } else {
      handler.onLockout(timeout);

      // After the delay, the handler is told to reset, the pending entry is removed, and
      // failedCount is recorded as served.
      PendingUnlock unlock = PendingUnlock.schedule(
          scheduler,
          () -> {
            handler.onUnlocked(true);
            pendingUnlocks.remove(identifier);
            failedCounts.put(identifier, failedCount);
            logger.debug("Handler removed from set, size is " + pendingUnlocks.size());
          },
          timeout);

      // Only one timer per identifier. A second lockout while one is pending cancels its own timer
      // and is notified when the existing one finishes, after the existing delay.
      PendingUnlock probe = pendingUnlocks.putIfAbsent(identifier, unlock);

      if (probe != null) {
        logger.debug("Adding callback to password unlock");

        unlock.cancel();
        probe.onComplete(() -> handler.onUnlocked(true));
      } else {
        logger.debug("Scheduling password unlock in " + timeout);
      }
    }
  }

  /**
   * Cancelled unlocks never call onUnlocked, and failedCounts is left as it is.
   */
  public void cancelAll() {
    pendingUnlocks.forEach((k, v) -> v.cancel());
    pendingUnlocks.clear();
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      cancelAll();
      scheduler.shutdownNow();
    } catch (Exception e) {}
    super.finalize();
  }

  public interface LockoutCallback {
    void onLockout(Duration timeout);

    void onUnlocked(boolean reset);
  }

  private static class PendingUnlock {
    private final ScheduledFuture<?> timer;
    private final CompletableFuture<?> completion;

    private PendingUnlock(
        ScheduledFuture<?> timer,
        CompletableFuture<?> completion)
    {
      this.timer = timer;
      this.completion = completion;
    }

    public static PendingUnlock schedule(
        ScheduledExecutorService executor,
        Runnable task,
        Duration delay)
    {
      final CompletableFuture<?> completion = new CompletableFuture<>();
      ScheduledFuture<?> f = executor.schedule(
          () -> {
            task.run();
            completion.complete(null);
          },
          delay.toMillis(),
          TimeUnit.MILLISECONDS);

      return new PendingUnlock(f, completion);
    }

    public void cancel() {
      timer.cancel(true);
      // Cancelling completion stops callbacks added through onComplete from running.
      completion.cancel(true);
    }

    public void onComplete(Runnable handler) {
      completion.thenAccept((x) -> handler.run());
    }
  }
}
