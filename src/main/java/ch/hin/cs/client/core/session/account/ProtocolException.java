package ch.hin.cs.client.core.session.account;

/**
 * A server answered outside its protocol.
 */
public class ProtocolException extends ServerException {

    private static final long serialVersionUID = 1L;

    public ProtocolException(String message) {
        super(message);
    }
}
