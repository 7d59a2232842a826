/*
 * Lays out a browser-setup form top to bottom, one control per row, and passes it to buildForm.
 * Callers then read and set the two checkboxes and attach commands to the two links. initForm
 * hooks both checkboxes to the inherited itemListener, so toggling either one reaches the form's
 * shared handler. Each field is assigned before buildForm(false) runs, so anything it triggers can
 * already use them.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

/**
 * Form with Internet Explorer and Safari checkboxes and two help links.
 */
public class BrowserConfigurationView extends ValidatedFormPanel {
    private JCheckBox ieBox;
    private JCheckBox safariBox;

    private LinkLabel moreBrowsersLink;
    private LinkLabel emailGuideLink;

    public BrowserConfigurationView() {
        // gridwidth 2 makes the heading span both columns, and every later row too, because no
        // code in this class changes it again.
        getConstraints().gridwidth = 2;
        addMediumTextArea(Messages.getMessage("BrowserConfigurationView.AutomaticBrowserConfiguration.Title"));

        nextRow();
        addTextArea3(Messages.getMessage("BrowserConfigurationView.AutomaticBrowserConfiguration.Description"));

        nextRow();
        // A one-pixel vertical space separates the description from the checkboxes.
        addVerticalSpace(1);

        nextRow();
        ieBox = addControl(createCheckBox(Messages.getMessage("BrowserConfigurationView.InternetExplorer")));
        
        nextRow();

        safariBox = addControl(createCheckBox(Messages.getMessage("BrowserConfigurationView.Safari")));

        nextRow();
        moreBrowsersLink = addLinkLabel(Messages.getMessage("BrowserConfigurationView.linkLabelMoreBrowsers"));

        nextRow();
        emailGuideLink = addLinkLabel(Messages.getMessage("BrowserConfigurationView.EmailQuickGuide"));

        buildForm(false);
    }

    public boolean isIeSelected() {
        // Reads the checkbox's live state on each call; no copy is kept in this class.
        return ieBox.isSelected();
    }

    public boolean isSafariSelected() {
        return safariBox.isSelected();
    }    

    public void setMoreBrowsersAction(Command moreBrowserAction) {
        // The links are created in the constructor, so these setters work at any time after
        // construction.
        moreBrowsersLink.setAction(moreBrowserAction);
    }

    public void setEmailGuideAction(Command emailGuideAction) {
        emailGuideLink.setAction(emailGuideAction);
    }

    public void setIeEnabled(boolean enabled) {
        // Enabled and selected are set separately, so a disabled box can still be ticked or
        // cleared from code.
        ieBox.setEnabled(enabled);
    }

    public void setIeSelected(boolean selected) {
        ieBox.setSelected(selected);
    }

    public void setSafariEnabled(boolean enabled) {
        safariBox.setEnabled(enabled);
    }

    public void setSafariSelected(boolean selected) {
        safariBox.setSelected(selected);
    }
    
    /**
     * fill NONE with a NORTHWEST anchor keeps each checkbox at its preferred size in the top-left
     * corner. The defaults are restored so the links below still fill horizontally.
     */
    private <E extends Component> E addControl(E component) {
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        addComponent(component);
        getConstraints().anchor = GridBagConstraints.CENTER;
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        return component;
    }

    @Override
    protected void initForm() {
        // Only the checkboxes are watched; the links get no listener here.
        ieBox.addItemListener(itemListener);
        safariBox.addItemListener(itemListener);
    }
}
