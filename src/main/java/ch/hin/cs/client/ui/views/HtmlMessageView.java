/*
 * Shows a title and a formatted message with a message area below it. A message beginning with an
 * html tag becomes a label. If that label contains an anchor, clicking anywhere on it opens the
 * anchor's target through the DesktopOpener service. Any other message goes into a plain text
 * area. The abstract setAlertStyle is called last in the constructor, after the whole layout
 * exists.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

public abstract class HtmlMessageView extends GridBagPanel {
    private static final Logger log = Logger.getLogger(HtmlMessageView.class);
    /**
     * Length of the opening html tag, 6, used to compare the message prefix without regard to
     * case.
     */
    private static final int htmlTagLength = "<html>".length();
    
    public HtmlMessageView(String titleKey, String messageKey, Object[] params, boolean enableAlertStyle) {
        addTextArea(Messages.getMessage(titleKey));

        nextRow();
        addSpacer();

        String label = Messages.formatMessage(messageKey, params);
        if (startsWithHtml(label)) {
            JLabel messageLabel = addLabel(label);
            // Only HTML messages are scanned for a target, so a plain-text message never gets a
            // click handler.
            final String target = extractLinkTarget(label);
            if (target != null) {
	            // The listener sits on the whole label, so a click on any part of the label opens
	            // the target, not just a click on the anchor text.
	            messageLabel.addMouseListener(new MouseAdapter() {
	            	@Override
	            	public void mouseClicked(MouseEvent e) {
	            		openUrl(target);
	            	}
	            });
            }
        } else {
            addTextArea3(label);
        }

        nextRow();
        nextRow();
        addSpacer();

        addComponent(createMessageArea());

        nextRow();
        addFiller();
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        setVerticalExpand(false);

        setAlertStyle(enableAlertStyle);
    }

    /**
     * Called from this class's constructor, so it runs before the subclass's own field
     * initializers and constructor body.
     */
    protected abstract void setAlertStyle(boolean enableAlertStyle);

    /**
     * Returns null for null or blank text and when no anchor is found; otherwise it returns the
     * href of the first anchor only.
     */
    public static String extractLinkTarget(String text) {
    	if (text == null || text.trim().length() == 0 ) {
    		return null;
    	}
    	String result = null;
    	// Case-insensitive match that needs exactly one space between a and href, and non-empty
    	// link text. The group keeps everything up to the first '>', quotes included: <a
    	// href='target'>text</a> yields 'target' with both quotes.
    	Matcher m = Pattern.compile("(?i)<a href=([^>]+)>(.+?)</a>").matcher(text);
    	if (m.find()) {
    	    result = m.group(1);
        }
        return result;
    }


    private static boolean startsWithHtml(String label) {
        // Strings shorter than the tag return false before substring would throw.
        if (label.length() < htmlTagLength) {
            return false;
        }
        return label.substring(0, htmlTagLength).equalsIgnoreCase("<html>");
    }
    
    private void openUrl(String target) {
    	DesktopOpener opener = ServiceLocator.getService(DesktopOpener.class);
    	// If no DesktopOpener is registered, the click does nothing. If browse fails, the failure
    	// is logged and the view stays as it is.
    	if (opener != null) {
	    	try {
				opener.browse(target);
			} catch (DesktopException e) {
				log.error("Cannot open the URL: " + target, e);
			}
    	}

	}

}
