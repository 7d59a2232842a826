/*
 * Keeps a count of wrong-password attempts per identifier as an immutable value: every change
 * builds a new instance from a copied map, and an unknown identifier counts as zero. The counts
 * round-trip through JSON text or a file, and StateHolder wraps an AtomicReference so threads can
 * update a shared state with atomic read-modify-write steps. Failures while reading or writing
 * JSON are logged and become an empty Optional.
 */
package ch.hin.cs.client.ui.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public final class IncorrectPasswordState {

  private static final Logger logger = Logger.getLogger(IncorrectPasswordState.class);

  /**
   * Never changed after construction; that is what lets EMPTY be shared and states be compared by
   * value.
   */
  private final Map<String, Integer> failures;

  private IncorrectPasswordState(Map<String, Integer> failures) {
    this.failures = failures;
  }

  private static final IncorrectPasswordState EMPTY = new IncorrectPasswordState(new HashMap<>());

  public static IncorrectPasswordState emptyState() {
    return EMPTY;
  }

  public boolean hasNoFailures() {
    return failures.isEmpty();
  }

  public static StateHolder sharedHolder() {
    return StateHolder.getShared();
  }

  public IncorrectPasswordState clearFailures(String identifier) {
    // Returning this when nothing changes skips the map copy. Example: {a=2} cleared for b stays
    // the same instance.
    if (failures.containsKey(identifier)) {
      Map<String, Integer> newOne = new HashMap<>(failures);
      newOne.remove(identifier);

      return new IncorrectPasswordState(newOne);
    } else {
      return this;
    }
  }

  public IncorrectPasswordState addFailure(String identifier) {
    Map<String, Integer> newOne = new HashMap<>(failures);
    // Example: a at 2 becomes 3; an unseen identifier starts at 1.
    newOne.put(identifier, failureCount(identifier) + 1);

    return new IncorrectPasswordState(newOne);
  }

  public int failureCount(String identifier) {
    return Optional.ofNullable(this.failures.get(identifier)).orElse(0);
  }

  public Optional<String> toJson() {
    // No JSON is produced for an empty state, so an empty Optional here can mean either no
    // failures or a write error.
    if (failures.isEmpty()) {
      return Optional.empty();
    } else {
      ObjectMapper mapper = new ObjectMapper();
      ObjectWriter writer = mapper.writer();
      try {
        return Optional.of(writer.writeValueAsString(failures));
      } catch (JsonProcessingException e) {
        logger.warn("Cannot serialize incorrect-password-state", e);
        return Optional.empty();
      }
    }
  }

  public static Optional<IncorrectPasswordState> fromJson(String config) {
    try {
      ObjectMapper mapper = new ObjectMapper();
      TypeReference<HashMap<String, Integer>> typeRef = new TypeReference<>() {};
      // Expects a JSON object mapping identifier to integer count, such as {"a":3}; any parse
      // error yields an empty Optional and the raw text is logged.
      Map<String, Integer> failures = mapper.readValue(new StringReader(config), typeRef);

      return Optional.of(new IncorrectPasswordState(failures));
    } catch (Exception e) {
      logger.warn("Cannot read incorrect-password-state from " + config, e);
      return Optional.empty();
    }
  }

  public static Optional<IncorrectPasswordState> fromFile(File file) {
    try {
      // A missing file is not an error: it is logged at debug level and yields empty.
      if (file.exists()) {
        logger.debug("Reading incorrect-password-state from " + file);

        return fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      } else {
        logger.debug("Incorrect-password-file '" + file + "' doesn't exist.");

        return Optional.empty();
      }
    } catch (Exception e) {
      logger.warn("Cannot read file " + file, e);
      return Optional.empty();
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;

    IncorrectPasswordState that = (IncorrectPasswordState) other;
    return Objects.equals(failures, that.failures);
  }

  @Override
  public int hashCode() {
    return Objects.hash(failures);
  }

  @Override
  public String toString() {
    return "IncorrectPasswordState{" +
        failures +
        '}';
  }

  public static final class StateHolder {

    private AtomicReference<IncorrectPasswordState> state;

    private StateHolder() {
      this.state = new AtomicReference<>(IncorrectPasswordState.emptyState());
    }

    private static final StateHolder shared = StateHolder.create();

    public static StateHolder getShared() {
      return shared;
    }

    public static StateHolder create() {
      return new IncorrectPasswordState.StateHolder();
    }

    public IncorrectPasswordState getState() {
      return state.get();
    }

    public void recordFailure(String identifier) {
      // updateAndGet may run the function more than once under contention; addFailure has no side
      // effects, so a retry is harmless.
      state.updateAndGet((s) -> s.addFailure(identifier));
    }

    public void clearFailure(String identifier) {
      state.updateAndGet((s) -> s.clearFailures(identifier));
    }

    public void loadFrom(File file) {
      // An absent or unreadable file keeps the current state rather than resetting it.
      state.updateAndGet((s) ->
          IncorrectPasswordState.fromFile(file).orElse(s));
    }

  }
}
