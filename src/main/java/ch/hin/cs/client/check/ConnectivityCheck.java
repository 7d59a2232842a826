/*
 * Probes network reachability by opening a connection from the provider under the "connectivity."
 * key, with five-second connect and read timeouts. For an HTTP connection, a 200 response marks
 * the connection state tracker as running. Any other response code, an IOException or a
 * ConnectionException marks it as not running, leaves one error message with a proxy-settings
 * action and throws CheckInterruptedException, which stops a CheckRunner run. A connection that is
 * not HTTP leaves the tracker and the messages untouched. Each run also resets the optional usage
 * statistics and logs whether strong cryptography is available.
 */
package ch.hin.cs.client.check;

import ch.hin.cs.client.connection.ConnectionException;
import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.security.CryptoPolicy;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.ui.i18n.Messages;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class ConnectivityCheck extends AbstractCheck
{
   private static final Logger logger = Logger.getLogger(ConnectivityCheck.class);

   private ConnectionProvider connectionProvider;
   private ConnectionStateTracker connectivity;
   private UsageStatistics usageStatistics;

   public ConnectivityCheck(ConnectionProvider connectionProvider, ConnectionStateTracker connectivity)
   {
      super(Messages.getMessage("ConnectivityCheck.title"));
      this.connectionProvider = connectionProvider;
      this.connectivity = connectivity;
   }

   protected void doCheck()
   {
      logger.info("cryptocheck: is strong cryptography supported: " + CryptoPolicy.isStrongCryptoAvailable());

      // The statistics are optional and are set only through setUsageStatistics, so a null value
      // just skips the reset.
      if (usageStatistics != null)
      {
         usageStatistics.reset();
      }

      URLConnection connection = null;
      try
      {
         connection = connectionProvider.openConnection("connectivity.");
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(5000);
         connection.connect();

         // Only HTTP connections are judged by status code; other connection types that connect
         // without an exception neither pass nor fail.
         if (isHttp(connection))
         {
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            if (responseCode!= HttpURLConnection.HTTP_OK)
            {
               failCheck();
            }
            else
            {
               setOnline();
            }
         }
      }
      catch (IOException e)
      {
         // failCheck throws from inside the catch block, so the exception leaves doCheck, but the
         // finally block below still disconnects.
         failCheck();
      }
      catch (ConnectionException e)
      {
         failCheck();
      }
      finally
      {
         // The connection is null when openConnection itself threw, and only HTTP connections are
         // disconnected here.
         if (connection != null && isHttp(connection))
         {
            ((HttpURLConnection) connection).disconnect();
         }
      }
   }

   /**
    * Marks the tracker offline and then aborts, so nothing after the failing step in doCheck runs,
    * and a CheckRunner skips its remaining checks.
    */
   private void failCheck()
   {
      setOffline();
      throw new CheckInterruptedException();
   }

   public void setOnline()
   {
      // Clearing first removes an earlier offline error, since setOnline and setOffline are public
      // and can be called outside a run.
      clearMessages();
      connectivity.setRunning(true);
   }

   public void setOffline()
   {
      clearMessages();
      addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectivityCheck.errorNoConnection"), new ChangeProxySettingsAction()));
      connectivity.setRunning(false);
   }

   private boolean isHttp(URLConnection connection)
   {
      return connection instanceof HttpURLConnection;
   }

   public void setUsageStatistics(UsageStatistics usageStatistics)
   {
      this.usageStatistics = usageStatistics;
   }
}
