/*
 * A ServerException subtype that takes only a cause and passes it upward.
 */
package ch.hin.cs.server.common.exception;

public class ConfigurationException extends ServerException {

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
