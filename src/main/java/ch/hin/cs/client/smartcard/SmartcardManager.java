/*
 * Watches for smartcards on a daemon thread and publishes each card's ICCSN and its CoverCard data
 * to registered CardObservers. The thread blocks in CardReader.readIccsn, then stores the number
 * and clears the old CoverCard data under the manager's monitor. It submits an asynchronous
 * CoverCard fetch to a pool of four threads and queues observer notification and optional keyboard
 * auto-paste on the Swing event thread. When a fetch finishes, onCoverCardReceived keeps the data
 * only if its card number still matches the current ICCSN, then notifies observers on the event
 * thread.
 */
package ch.hin.cs.client.smartcard;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.covercard.CoverCardFetcher;
import ch.hin.cs.client.covercard.CoverCardInfo;
import ch.hin.cs.client.ui.input.KeyboardInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SmartcardManager implements Component {

	private static final Logger log = Logger.getLogger(SmartcardManager.class);
	/**
	 * Synchronized so addObserver can run while notifications iterate; the iterations themselves
	 * lock the list.
	 */
	private List<CardObserver> observers = Collections.synchronizedList(new ArrayList<CardObserver>());
	private Platform application;
	private Configuration configuration;
	private KeyboardInput autoKeyboard;
	private Executor executor;
    /**
     * Volatile so getIccsn and getCoverCardData see the latest values from any thread; writers
     * change them only while holding the manager's monitor.
     */
    private volatile String iccsn;
    private volatile CoverCardInfo coverCardData;
	
	public SmartcardManager(Platform platform, Configuration configuration) {
		this.configuration = configuration;
		this.application = platform;
        this.autoKeyboard = platform.createKeyboardInput();
		// Four worker threads, so up to four CoverCard fetches for successive cards can run at
		// once.
		this.executor = Executors.newFixedThreadPool(4);
	}
	
	@Override
	public String getName() {
		return "VeKa Smartcard Support";
	}

    /**
     * Starts the background thread that waits for smartcards.
     */

    @SuppressWarnings("synthetic-access")
    @Override
    public void start() {
        this.log.info("Starting VeKa card manager...");
        // Each call creates and starts a new thread; daemon status lets the JVM exit while the
        // thread is blocked reading a card.
        this.discoveryThread = new DiscoveryThread();
        this.discoveryThread.setDaemon(true);
        this.discoveryThread.start();
    }

	@Override
	public void restart() {
	}

	@Override
	public void stop() {
	}

	public void addObserver(CardObserver m) {
		if (m == null) {
			throw new IllegalArgumentException("Observer can not be null");
		}
		// Duplicates are found with equals and ignored with a warning instead of being added
		// twice.
		if (this.observers.contains(m)) {
			this.log.warn("Observer already known, ignoring: " + m);
			return;
		} else {
			this.observers.add(m);
		}
	}

	Thread discoveryThread;

	private class DiscoveryThread extends Thread implements Runnable {
		public DiscoveryThread() {
			super(DiscoveryThread.class.getName());
		}

		@Override
		public void run() {
			SmartcardManager.this.log.info("Background card discovery thread started");
			CardReader reader = SmartcardManager.this.application.createSmartcardReader();
			// A missing or not-ready reader ends the thread at once; otherwise it loops until
			// interrupted.
			if (reader != null && reader.isReady()) {
				while (true) {
					try {
						String cardNumber = reader.readIccsn();
						// Setting the number and clearing the previous card's data under the same
						// monitor as onCoverCardReceived means a late result for the old card
						// cannot slip in between the two writes.
						synchronized (SmartcardManager.this) {
							SmartcardManager.this.iccsn = cardNumber;
							SmartcardManager.this.coverCardData = null;
						}
						SmartcardManager.this.log.info("ICCSN read: " + cardNumber);
                        // Uses the iccsn field just set, so the fetch is for this card.
                        requestCoverCard();

                        // call the ICCSN listeners on the AWT EventThread
                        SwingUtilities.invokeLater(SmartcardManager.this.notifyObservers);
					} catch (InterruptedException ex) {
						SmartcardManager.this.log.info("Background card discovery thread got interrupted, will die");
						break;
					} catch (Exception ex) {
						// Any other failure is logged and retried after a one-second pause; an
						// interrupt during the pause also ends the thread.
						SmartcardManager.this.log.warn("Failure while waiting for smartcards", ex);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							SmartcardManager.this.log
									.info("Background card discovery thread got interrupted in the quiet period, will die");
							break;
						}
					}
				}
				SmartcardManager.this.log.info("Background card discovery thread died.");
			} else {
				SmartcardManager.this.log
						.error("Failed to initialize smartcard reader, discovery thread will shut down");
			}
		}
	}

	private Runnable notifyObservers = new Runnable() {
		@Override
		public void run() {
			// Iterating a synchronized list requires holding its lock by hand.
			synchronized (SmartcardManager.this.observers) {
				for (Iterator<CardObserver> i = SmartcardManager.this.observers.iterator(); i.hasNext();) {
					CardObserver m = i.next();
					// Reads the field when the task runs, so observers get whatever ICCSN is
					// current at that moment.
					m.onIccsnChanged(SmartcardManager.this.iccsn);
				}
			}
			autoPaste(SmartcardManager.this.iccsn);
		}
	};
	
	private void autoPaste(String iccsn) {
		// Nothing happens unless veka.iccsn.autopaste.active is true. Aeskulap mode types the
		// digits; otherwise the text is pasted, followed by a newline if
		// veka.iccsn.autopaste.addnewline is true.
		if (this.configuration.getBoolean("veka.iccsn.autopaste.active")) {
            if (this.autoKeyboard != null) {
                boolean aeskulapMode = this.configuration.getBoolean("veka.iccsn.autopaste.aeskulapmode");

                if (this.log.isDebugEnabled()) {
                    this.log.debug("aeskulap mode:" + aeskulapMode + ", sending text:" + iccsn);
                }

                if (aeskulapMode) {
                    this.autoKeyboard.typeDigits(iccsn);
                } else {
                    boolean addNewline = this.configuration.getBoolean("veka.iccsn.autopaste.addnewline");

                    this.autoKeyboard.pasteText(this.iccsn, addNewline);
                }
			} else {
				this.log.warn("ICCSN auto-paste is active, but no AutoKeyboard found, not supported on this platform");
			}
		}
	}

    private void requestCoverCard() {
		final CoverCardFetcher fetcher = new CoverCardFetcher(this.iccsn, this.configuration);
		// done runs once the fetch has finished, so get returns at once; a failed fetch is logged
		// with its cause, and no observer is told.
		FutureTask<CoverCardInfo> task = new FutureTask<CoverCardInfo>(fetcher) {
			@Override
            protected void done() {
                try {
                    // this call is already guaranteed to be a non-blocking
                    // operation, no need to handle potential interruptions
                    onCoverCardReceived(fetcher.getCardNumber(), get());
                } catch (InterruptedException ex) {
                } catch (ExecutionException ex) {
                    SmartcardManager.this.log.error("Failed to retrieve CoverCard data", ex.getCause());
                }
            }
        };
        this.executor.execute(task);
	}

    /**
     * Synchronized with the discovery thread's update. Example: card A is read, then card B before
     * A's data arrives; iccsn is now B, so A's data is discarded with a warning and coverCardData
     * stays null.
     */
    private synchronized void onCoverCardReceived(final String cardNumber, final CoverCardInfo data) {
        if (cardNumber.equals(this.iccsn)) {
            this.coverCardData = data;
            this.log.info("Received CoverCard data: " + data);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    synchronized (SmartcardManager.this.observers) {
                        for (Iterator<CardObserver> i = SmartcardManager.this.observers.iterator(); i.hasNext();) {
                            CardObserver m = i.next();
                            // Passes the captured card number rather than the field, so each
                            // observer gets the number the data belongs to.
                            m.onCoverCardData(data, cardNumber);
                        }
                    }
                }
            });
        } else {
			this.log.warn("Discarding CoverCard data for previous ICCSN: " + cardNumber);			
		}
	}
	
	/**
	 * Null before the first card is read.
	 */
	public String getIccsn() {
		return this.iccsn;
	}
	
	/**
	 * Null until data for the current card arrives, and reset to null on each new card.
	 */
	public CoverCardInfo getCoverCardData() {
		return this.coverCardData;
	}
}
