package ch.hin.cs.client.ui.widgets.fields;

import java.util.Collection;

import javax.swing.JComboBox;

/**
 * A combo box that uses embeded items to carry values.
 */
@SuppressWarnings("serial")
public class ValueComboBox extends JComboBox {
    /**
     * Fills the item list.
     */
    public void setItems(Collection<?> items) {
	if (items != null) {
	    for (Object item : items) {
		addItem(item);
	    }
	}
    }

    /**
     * Returns the selected value in case the selected item is an {@link Item}.
     * 
     * @return the selected value.
     */
    @SuppressWarnings("rawtypes")
    public Object getSelectedValue() {
	Object selection = null;
	if (getSelectedItem() instanceof Item) {
	    selection = ((Item) getSelectedItem()).getKey();
	}
	return selection;
    }

    /**
     * Sets the selected item based on the value in case the item list contains
     * {@link Item} items.
     * 
     * @param value The value to identify the {@link Item}, null is valid input.
     */
    @SuppressWarnings("rawtypes")
    public void setSelectedValue(Object value) {
	// The first Item whose key matches wins; if none matches, including for null, the selection
	// stays as it was.
	for (int i = 0; i < getItemCount(); i++) {
	    if (getItemAt(i) instanceof Item) {
		Item item = (Item) getItemAt(i);
		if (item.getKey() != null && item.getKey().equals(value)) {
		    setSelectedIndex(i);
		    return;
		}
	    }
	}
    }
}
