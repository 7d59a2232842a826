package ch.hin.cs.client.clientapi;

import ch.hin.cs.client.clientapi.status.StatusResource;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.ComponentException;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;

import javax.ws.rs.ProcessingException;

import org.apache.log4j.Logger;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Serves the client API resources (StatusResource) on the loopback port hinclient.clientapi.port.
 */
public class ClientApiServer implements Component {

    private static final Logger logger = Logger.getLogger(ClientApiServer.class);

    private final String name;
    private final Configuration configuration;

    private HttpServer server;

    public ClientApiServer(String name, Configuration configuration) {
        this.name = name;
        this.configuration = configuration;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void start() throws ComponentException {
        if (server != null) {
            return;
        }
        int port = configuration.getInt("hinclient.clientapi.port");
        try {
            server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"),
                    new ResourceConfig(StatusResource.class));
        } catch (ProcessingException e) {
            throw new ComponentException(name + ": cannot listen on port " + port, e);
        }
        logger.info(name + " listening on " + server.getAddress());
    }

    @Override
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public synchronized void restart() throws ComponentException {
        stop();
        start();
    }
}
