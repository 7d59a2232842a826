package ch.hin.cs.client.async;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The result of a method-call or an exception.
 * <p/>
 *
 * @param <E> the return-type of the service
 * @param <X> the exception-type handled by the service
 */
public class ServiceResult<E, X extends Exception> {

    private E value;
    private X error;

    /**
     * Set once getValue has thrown, so getValue throws the stored exception only once and returns
     * the value after that.
     */
    private boolean errorThrown;

    public ServiceResult(X error) {
        this.error = error;
    }

    public ServiceResult(E value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Requires an exact class match, so a subclass never equals a ServiceResult. errorThrown
        // is ignored, so throwing does not change equality.
        if (other.getClass() != getClass()) {
            return false;
        }
        ServiceResult<?, ?> rhs = (ServiceResult<?, ?>) other;
        return new EqualsBuilder()
                .append(value, rhs.value)
                .append(error, rhs.error).isEquals();
    }

    /**
     * Get the value.
     * <p>
     * If an exception is present and has not been thrown before, that exception will be thrown.
     *
     * @return the value as returned by the service, or null
     *
     * @throws X if an exception is associated with the result and was not thrown yet
     */
    public E getValue() throws X {
        return getValueOrThrow(errorThrown);
    }

    /**
     * Get the value.
     *
     * @param clearError if true, any existing exception will not be thrown
     * @return the value as returned by the service, or null
     *
     * @throws X if an exception is associated with the result and {@code clearError} is false
     */
    public E getValueOrThrow(boolean clearError) throws X {
        if (!clearError && error != null) {
            errorThrown = true;
            // sneakyThrow never returns. The throw keyword is only there to satisfy the compiler's
            // flow analysis.
            throw ServiceResult.<RuntimeException>sneakyThrow(error);
        }
        return value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(value)
                .append(error).toHashCode();
    }

    // Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes
        // through undeclared.
        throw (T) thrown;
    }
}
