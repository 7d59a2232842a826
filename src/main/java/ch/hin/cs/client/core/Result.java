package ch.hin.cs.client.core;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Holds exactly one of a non-null value or a non-null error. Only the factories below build
 * instances, and they reject null, so a null value can never count as success.
 */
public final class Result<A> {

    private final A value;
    private final Exception error;

    private Result(A value, Exception error) {
        this.value = value;
        this.error = error;
    }

    /**
     * @param value the value, must not be null
     * @param <A>   the type of the value
     * @return a new Result instance with the given value
     * @throws NullPointerException if the given value is null.
     */
    public static <A> Result<A> of(A value) {
        return new Result<>(
                Objects.requireNonNull(value, "Value given to Result must not be null"),
                null);
    }

    /**
     * @param error the error, must not be null
     * @param <A>   the expected type of the value
     * @return a new Result instance with the given error
     */
    public static <A> Result<A> ofError(Exception error) {
        return new Result<>(
                null,
                Objects.requireNonNull(error, "Exception given to Result must not be null"));
    }

    /**
     * Any Exception thrown by make becomes an error Result. If make returns null, of throws a
     * NullPointerException, which is caught here and also becomes an error Result.
     */
    public static <A> Result<A> from(Factory<A> supplier) {
        try {
            return Result.of(supplier.make());

        } catch (Exception e) {
            return Result.ofError(e);
        }
    }

    /**
     * Decomposition function, converts this Result instance to an object of type B,
     * either by applying onValue to the value, or by applying onError to the error,
     * based on which one this Result holds.
     */
    public <B> B fold(Function<A, B> onValue, Function<Exception, B> onError) {
        if (value != null) {
            return onValue.apply(value);

        } else {
            // error will not be null here because the constructor is private and exactly one of
            // the two fields is always set
            return onError.apply(error);
        }
    }

    /**
     * Runs the consumer only when this holds an error; on success it does nothing.
     */
    public void onError(Consumer<Exception> onError) {
        fold(
                value -> null,
                e -> {
                    onError.accept(e);
                    return null;
                });
    }

    public Result<A> peekError(Consumer<Exception> onError) {
        onError(onError);
        return this;
    }

    /**
     * Returns the Result instance itself, if successful. Otherwise, executes the given step and
     * returns the result of that step.
     *
     * @param alternativeStep the function that is executed if the current Result is an error
     * @return the result instance
     */
    public Result<A> recover(Supplier<Result<A>> alternativeStep) {
        // If both fail, the first error is added as suppressed to the alternative's error, so it
        // still shows in logged traces. If the alternative succeeds, the first error is dropped.
        return fold(ok -> this, err -> alternativeStep.get().withSuppressed(err));
    }

    /**
     * If this Result is successful, then the value is returned. Otherwise, the given fallback
     * value is returned.
     */
    public A orElse(A fallback) {
        // The fallback is returned as given, including null.
        return (value != null) ? value : fallback;
    }

    /**
     * Adds the given previous error as suppressed exception to this Result's error, if any.
     */
    private Result<A> withSuppressed(Exception previousError) {
        onError(curError -> curError.addSuppressed(previousError));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Result<?> result = (Result<?>) o;
        // Error Results are equal only if their exceptions are equal. Exception does not override
        // equals, so this means the same exception object.
        return Objects.equals(value, result.value) && Objects.equals(error, result.error);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, error);
    }

    @Override
    public String toString() {
        return "Result{" + "result=" + value + ", error=" + error + '}';
    }

    public interface Factory<A> {
        A make() throws Exception;
    }
}
