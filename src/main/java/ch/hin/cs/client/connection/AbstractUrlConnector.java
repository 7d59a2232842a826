/*
 * Builds the settings for a URL connection from a Configuration. Each setting is read under a key
 * made by appending a fixed suffix to a target prefix the caller supplies. Subclasses call these
 * protected getters before they open a connection. Host, path, protocol and port are required and
 * raise ClientException when empty or zero, while the request method falls back to GET.
 */
package ch.hin.cs.client.connection;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.error.ClientException;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractUrlConnector implements ConnectionProvider {

    private Configuration configuration;

    public AbstractUrlConnector(Configuration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        this.configuration = configuration;
    }

    @SneakyThrows
    protected String getHost(String appTarget) {
      String host = configuration.getString(appTarget + "host");
      if (StringUtils.isEmpty(host)) {
        throw new ClientException("The host for the URL connection is undefined!");
      } else {
        return host;
      }
    }

    @SneakyThrows
    protected String getPath(String appTarget) {
      String path = configuration.getString(appTarget + "path");
      if (StringUtils.isEmpty(path)) {
        throw new ClientException("The path for the URL connection is undefined!");
      } else {
        return path;
      }
    }

    protected int getPort(String appTarget) throws ClientException {
      int port = configuration.getInt(appTarget + "port");
      // Zero counts as unset, so a port of 0 can never be configured here.
      if (port == 0) {
        throw new ClientException("The port for the URL connection is undefined!");
      } else {
        return port;
      }
    }

    @SneakyThrows
    protected String getProtocol(String appTarget) {
      String protocol = configuration.getString(appTarget + "protocol");
      if (StringUtils.isEmpty(protocol)) {
        throw new ClientException("The protocol for the URL connection is undefined!");
      } else {
        return protocol;
      }
    }

    protected String getRequestMethod(String appTarget) {
      String requestMethod = configuration.getString(appTarget + "requestMethod");
      // A missing or empty value yields GET; any other value is returned as configured, without
      // checks.
      if (StringUtils.isEmpty(requestMethod)) {
        return "GET";
      } else {
        return requestMethod;
      }
    }

}
