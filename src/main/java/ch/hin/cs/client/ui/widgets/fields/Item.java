package ch.hin.cs.client.ui.widgets.fields;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Generic item to be used by {@link ValueComboBox}.
 * 
 * @param <K> The key type.
 * @param <E> The embedded value type.
 */
public class Item<K, E> {
    /** Unique key for equality. */
    private K key = null;
    private E value = null;

    /**
     * Only the key takes part in equality; the value is for display.
     */
    public Item(K key, E value) {
	super();
	this.key = key;
	this.value = value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	if (obj == this) {
	    return true;
	}
	if (obj.getClass() != getClass()) {
	    return false;
	}
	Item<K, E> rhs = (Item<K, E>) obj;
	// Two items with the same key are equal even if their values differ.
	return new EqualsBuilder().append(key, rhs.key).isEquals();
    }

    public K getKey() {
	return key;
    }

    @Override
    public int hashCode() {
	return new HashCodeBuilder().append(key).toHashCode();
    }

    @Override
    public String toString() {
	// The value must not be null for the item to be displayed.
	return value.toString();
    }
}
