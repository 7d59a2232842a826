package ch.hin.cs.client.core.session.account;

import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Opens authenticated connections to servers.
 */
public interface Account {

    Socket connect(String host, int port) throws ServerException, UnknownHostException;
}
