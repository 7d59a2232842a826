/*
 * A settings form with four checkboxes and a quick-guide link. The constructor places every
 * control in its own row and then calls buildForm(false). initForm attaches the inherited
 * itemListener to all four boxes, and a changeListener to the support box only. Callers set and
 * read each box's selected and enabled state through plain accessors. hasChanged reports whether
 * the support box changed state since the flag was last reset with setChanged.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class VeKaConfigurationView extends ValidatedFormPanel {
    private JCheckBox supportBox;
    private JCheckBox autoPasteBox;
    private JCheckBox autoPasteNewlineBox;
    private JCheckBox aeskulapBox;
    private LinkLabel quickGuideLink;

    public VeKaConfigurationView() {
        // The title and description span both grid columns.
        getConstraints().gridwidth = 2;
        addMediumTextArea(Messages.getMessage("VeKaConfigurationView.VeKaSupport.Title"));

        nextRow();
        addTextArea3(Messages.getMessage("VeKaConfigurationView.VeKaSupport.Description"));

        nextRow();
        addVerticalSpace(1);

        nextRow();
        supportBox = addControl(createCheckBox(Messages.getMessage("VeKaConfigurationView.VeKaSupportEnabled")));

        nextRow();
        autoPasteBox = addControl(createCheckBox(Messages.getMessage("VeKaConfigurationView.ICCSNAutoPaste")));

        nextRow();
        autoPasteNewlineBox = addControl(createCheckBox(Messages.getMessage("VeKaConfigurationView.ICCSNAutoPasteAddNewline")));

         nextRow();
         aeskulapBox = addControl(createCheckBox(Messages.getMessage("VeKaConfigurationView.ICCSNAeskulap")));

        nextRow();
        quickGuideLink = addLinkLabel(Messages.getMessage("VeKaConfigurationView.VeKaQuickGuide"));

        buildForm(false);
    }

    /**
     * Each checkbox is added with no fill and anchored north-west, so it keeps its preferred size
     * at the top left. The anchor and fill are then set back to CENTER and HORIZONTAL for whatever
     * is added after it.
     */
    private <E extends Component> E addControl(E component) {
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        addComponent(component);
        getConstraints().anchor = GridBagConstraints.CENTER;
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        return component;
    }

    /**
     * Adds listeners to the fields created in the constructor, so it needs those fields to be
     * assigned already.
     */
    @Override
    protected void initForm() {
    	supportBox.addItemListener(itemListener);
    	// Only the support box marks the form as changed; toggling the other three boxes leaves
    	// the changed flag as it is.
    	supportBox.addItemListener(changeListener);
        autoPasteBox.addItemListener(itemListener);
        autoPasteNewlineBox.addItemListener(itemListener);
        aeskulapBox.addItemListener(itemListener);
    }

    public void setSupportSelected(boolean selected) {
        supportBox.setSelected(selected);
    }

    public boolean isSupportSelected() {
        return supportBox.isSelected();
    }

    public void setSupportEnabled(boolean enabled) {
        supportBox.setEnabled(enabled);
    }

    public void setAutoPasteEnabled(boolean enabled) {
        autoPasteBox.setEnabled(enabled);
    }

    public void setAutoPasteSelected(boolean selected) {
        autoPasteBox.setSelected(selected);
    }

    public boolean isAutoPasteSelected() {
        return autoPasteBox.isSelected();
    }

    public void setNewlineEnabled(boolean enabled) {
        autoPasteNewlineBox.setEnabled(enabled);
    }

    public void setNewlineSelected(boolean selected) {
        autoPasteNewlineBox.setSelected(selected);
    }

    public void setAeskulapEnabled(boolean enabled) {
        aeskulapBox.setEnabled(enabled);
    }

    public void setAeskulapSelected(boolean selected) {
        aeskulapBox.setSelected(selected);
    }

    public boolean isNewlineSelected() {
        return autoPasteNewlineBox.isSelected();
    }

    public boolean isAeskulapSelected() {
        return aeskulapBox.isSelected();
    }

    public void setQuickGuideAction(Command cmd) {
        quickGuideLink.setAction(cmd);
    }

    /**
     * Raised by changeListener and lowered only through setChanged; nothing here resets it
     * automatically.
     */
    private boolean changed = false;
    
    public boolean hasChanged() {
    	return changed;
    }

    public void setChanged(boolean changed) {
    	this.changed = changed;
    }

    /**
     * This field initializer runs before the constructor body, so the listener already exists when
     * buildForm is called.
     */
    private ItemListener changeListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Any state change of the support box sets the flag, deselection included.
			// setSupportSelected also fires the listener when the new value differs from the
			// current one, so setting the box from code after initForm marks the form as changed.
			changed = true;;
		}    	
    };
}
