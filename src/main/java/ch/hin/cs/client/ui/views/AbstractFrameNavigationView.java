/*
 * Builds a vertical navigation column of clickable link rows on a grid-bag panel and highlights
 * the row whose view class matches the current view. addLinkPanel creates each row: it wraps the
 * link in a padded panel, adds that panel to the grid and records it in entries; addLink and
 * addIconLink differ only in how the icon is given. addWebsiteLinks adds five fixed website links
 * and stores them in fields. The action and enabled setters use those fields, so they work only
 * after a subclass has called addWebsiteLinks. selectView then walks entries to restyle every row.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class AbstractFrameNavigationView extends GridBagPanel {
    /**
     * One entry per row added through addLinkPanel, in the order added; selectView visits all of
     * them, including the website links.
     */
    private List<NavigationEntry> entries = new ArrayList<NavigationEntry>();
    private LinkLabel remoteSupportLink;
    private LinkLabel homeLink;
    private LinkLabel webmailLink;

    private LinkLabel contactCenterLink;
    private LinkLabel supportLink;

    public AbstractFrameNavigationView(Configuration config) {
        if (config == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        setBackgroundColor(Theme.borderGrayColor);
    }

    /**
     * The link fields stay null until addWebsiteLinks runs, so this and the other action and
     * enabled setters throw a NullPointerException if they are called before it.
     */
    public void setRemoteSupportAction(Command remoteSupportAction) {
        remoteSupportLink.setAction(remoteSupportAction);
    }

    public void setHomeAction(Command homeAction) {
        homeLink.setAction(homeAction);
    }

    public void setContactCenterAction(Command contactCenterAction) {
    	contactCenterLink.setAction(contactCenterAction);
    }
    
    public void setSupportAction(Command supportAction) {
        supportLink.setAction(supportAction);
    }    

    public void setWebmailAction(Command webmailAction) {
    	webmailLink.setAction(webmailAction);
    }

    public void setRemoteSupportEnabled(boolean enabled) {
        remoteSupportLink.setEnabled(enabled);
    }

    public void setHomeEnabled(boolean enabled) {
        homeLink.setEnabled(enabled);
    }

    public void setContactCenterEnabled(boolean enabled) {
    	contactCenterLink.setEnabled(enabled);
    }
    
    public void setSupportEnabled(boolean enabled) {
        supportLink.setEnabled(enabled);
    } 

    public void setWebmailEnabled(boolean enabled) {
    	webmailLink.setEnabled(enabled);
    }

    /**
     * The five website rows are registered with a null view class. As a result, selectView(null)
     * highlights all five of them, and selecting any real view resets all five to the normal
     * colours.
     */
    protected void addWebsiteLinks() {
        // Vertical expand is switched on only for the 10-pixel spacer and is off again before the
        // link rows are added below it.
        setVerticalExpand(true);
        addVerticalSpace(10);
        setVerticalExpand(false);

        
        nextRow();
        remoteSupportLink = addIconLink(Messages.getMessage("AbstractFrameNavigationView.HINRemoteSupport"),
                                  SwingHelper.loadIcon("images/icons/links/icon_remotesupport.png"),
                                  null);
        
        nextRow();
        homeLink = addIconLink(Messages.getMessage("AbstractFrameNavigationView.HINHome"),
        		SwingHelper.loadIcon("images/icons/links/icon_hinhome.png"), null);
        
        nextRow();
        
        webmailLink = addIconLink(Messages.getMessage("AbstractFrameNavigationView.HINWebmail"),SwingHelper.loadIcon("images/icons/links/icon_webmail.gif"), null);
        
        nextRow();
        contactCenterLink = addIconLink(Messages.getMessage("AbstractFrameNavigationView.HINContactCenter"),SwingHelper.loadIcon("images/icons/links/icon_kundencenter.gif"), null);

        nextRow();
        supportLink = addIconLink(Messages.getMessage("AbstractFrameNavigationView.HINSupport"),SwingHelper.loadIcon("images/icons/links/icon_support.png"), null);

        nextRow();
    }

    /**
     * Here the icon is given by name to the label factory, while addIconLink passes a loaded Icon;
     * both then go through addLinkPanel.
     */
    protected LinkLabel addLink(String title, Class<? extends Step> viewClass, String iconName) {
        return addLinkPanel(SwingHelper.createNamedStyledLabel(title, null, iconName), viewClass);
    }

    protected LinkLabel addIconLink(String title, Icon icon, Class<? extends Step> viewClass) {
        return addLinkPanel(SwingHelper.createNamedStyledLabel(title, icon, null), viewClass);
    }

    /**
     * Turns off the underline and sets the hover colour before wrapping, so every row looks the
     * same whichever factory created its label.
     */
    protected LinkLabel addLinkPanel(LinkLabel link, Class<? extends Step> viewClass) {
    	link.setUnderlined(false);
    	link.setHoverColor(Theme.accentColor);
        JPanel linkPanel = new JPanel(new BorderLayout());
        int leftInset = 20;
        int rowGap = 3;
        // Leaves 3 pixels above and below and 20 pixels left and right; placing the link in WEST
        // keeps it at its preferred width at the left edge.
        linkPanel.setBorder(BorderFactory.createEmptyBorder(rowGap, leftInset, rowGap, leftInset));
        linkPanel.add(link, BorderLayout.WEST);
        addComponent(linkPanel);
        // The registration holds the wrapping panel, not only the link, because selectView colours
        // the whole row background.
        entries.add(new NavigationEntry(linkPanel, link, viewClass));
        return link;
    }

    /**
     * Pairs a row panel and its link with the view class the row stands for, so selectView can
     * restyle both.
     */
    private class NavigationEntry {
        private JPanel panel;
        private LinkLabel link;
        private Class<? extends Step> viewClass;

        public NavigationEntry(JPanel panel, LinkLabel link, Class<? extends Step> viewClass) {
            this.panel = panel;
            this.link = link;
            this.viewClass = viewClass;
        }

        public JPanel getPanel() {
            return panel;
        }

        public LinkLabel getLink() {
            return link;
        }

        public Class<? extends Step> getViewClass() {
            return viewClass;
        }
    }

    /**
     * Compares classes with ==, so only the exact class matches, never a subclass. Each matching
     * row gets the alternate background and accent text and requests focus. Every other row is
     * reset, so if nothing matches, all rows show the normal colours.
     */
    public void selectView(Class<? extends Step> viewClass) {
        for (NavigationEntry entry : entries) {
            if (entry.getViewClass() == viewClass) {
                entry.getPanel().setBackground(Theme.panelAltColor);
                entry.getLink().setForeground(Theme.accentColor);
                entry.getLink().requestFocus();
            } else {
                entry.getPanel().setBackground(Theme.borderColor);
                entry.getLink().setForeground(Theme.textColor);
            }
        }
    }
}
