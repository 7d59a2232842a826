/*
 * Counts uses per protocol in a map and tells listeners the new value after every change.
 * recordUsage and reset are synchronized, so listener callbacks run while the lock is held. A
 * protocol with no map entry counts as zero, and reset stores zero for all five protocols and
 * records the reset time.
 */
package ch.hin.cs.client.usage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UsageStatistics
{
   private final static Logger logger = Logger.getLogger(UsageStatistics.class);
   
   private Map<Protocol, Integer> m_counts = new HashMap<Protocol, Integer>();
   private List<UsageListener> m_listeners = new ArrayList<UsageListener>();
   private Date m_resetDate = new Date();
   
   public synchronized void recordUsage(Protocol protocol)
   {
      // Example: the first HTTP use finds no entry, reads 0, stores 1, and notifies listeners with
      // (HTTP, 1).
      setCount(protocol, getCount(protocol) + 1);
   }

   private void setCount(Protocol protocol, int count)
   {
      m_counts.put(protocol, count);
      notifyListeners(protocol, count);
   }
   
   private int getCount(Protocol protocol)
   {
      Integer count = m_counts.get(protocol);
      if (null == count)
         return 0;
      else
         return count.intValue();
   }
   
   private void notifyListeners(Protocol protocol, int count)
   {
      for (UsageListener listener : m_listeners)
      {
         // Each listener is guarded separately, so one failing listener neither stops the others
         // nor undoes the count already stored.
         try
         {
            listener.onUsageChanged(protocol, count);
         }
         catch (RuntimeException e)
         {
            logger.error("Caught RuntimeException while notifying UsageStatisticsListener " + listener, e);
         }
      }
   }
   
   public synchronized void reset()
   {
      // The reset sends five notifications, one per protocol, each with a count of 0.
      m_resetDate = new Date();
      setCount(Protocol.HTTP, 0);
      setCount(Protocol.HTTP_SECURE, 0);
      setCount(Protocol.SMTP, 0);
      setCount(Protocol.POP3, 0);
      setCount(Protocol.IMAP, 0);
   }

}
