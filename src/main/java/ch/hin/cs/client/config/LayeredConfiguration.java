/*
 * Stacks configurations into a chain: each layer wraps one delegate and may point to a fallback
 * layer below it, and every method recurses down that chain. Reads prefer this layer's delegate
 * unless a lower layer marks the key not editable. In that case the lower layer's value wins.
 * Writes go to the topmost layer that the overridable and editable flags allow. load, remove and
 * save walk the whole chain.
 */
package ch.hin.cs.client.config;

import ch.hin.cs.client.config.exception.ConfigurationException;
import ch.hin.cs.client.config.exception.ConfigurationRuntimeException;
import ch.hin.cs.client.config.exception.ConfigurationStoreException;

import java.text.MessageFormat;

/**
 * Wraps a delegate configuration and chains it to an optional fallback layer.
 */
public class LayeredConfiguration implements ManagedConfiguration {

    private static final String lineSeparator = System.getProperty("line.separator");

    private Configuration delegate;

    private LayeredConfiguration fallback;

    /**
     * overridable lets this delegate take writes, removals and saves. editable, for keys the
     * delegate holds, decides whether layers above may use their own values.
     */
    private boolean overridable, editable;

    public LayeredConfiguration(final Configuration delegate, final boolean overridable,
	    final boolean editable) {
	super();
	if (delegate == null) {
	    throw new IllegalArgumentException("The delegate Configuration must not be 'null'!");
	}
	this.delegate = delegate;
	this.overridable = overridable;
	this.editable = editable;
    }

    public LayeredConfiguration(final Configuration delegate,
	    final LayeredConfiguration fallback, final boolean overridable, final boolean editable) {
	this(delegate, overridable, editable);
	this.fallback = fallback;
    }

    /**
     * A key held here follows this layer's flag only while the layers below leave it editable.
     * Otherwise, and for keys held only below, the answer comes from below, and it is false at the
     * bottom of the chain.
     */
    @Override
    public boolean isOverridable(final String key) {
	boolean result = false;

	if (delegateContains(key)) {
	    if (fallback != null) {
		if (fallback.isEditable(key)) {
		    result = overridable;
		} else {
		    result = fallback.isOverridable(key);
		}
	    } else {
		result = overridable;
	    }
	} else if (fallback != null) {
	    result = fallback.isOverridable(key);
	}

	return result;
    }

    /**
     * The chain below can veto first; then this layer's flag decides if its delegate holds the
     * key. Example: a bottom layer with editable false holding "x" makes isEditable("x") false on
     * every layer above.
     */
    @Override
    public boolean isEditable(final String key) {
	boolean result = true;

	if (fallback != null) {
	    result = fallback.isEditable(key);
	}

	if (result && delegateContains(key)) {
	    result = editable;
	}

	return result;
    }

    @Override
    public boolean getBoolean(final String key) {
	return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
	boolean result = defaultValue;

	// A locked lower value shadows this layer's own value; getInt and getString follow the same
	// rule.
	if (delegateContains(key)) {
	    if (fallback == null || fallback.isEditable(key)) {
		result = delegate.getBoolean(key, defaultValue);
	    } else {
		result = fallback.getBoolean(key, defaultValue);
	    }
	} else if (fallback != null) {
	    result = fallback.getBoolean(key, defaultValue);
	}
	return result;
    }

    @Override
    public int getInt(final String key) {
	return getInt(key, 0);
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
	int result = defaultValue;

	if (delegateContains(key)) {
	    if (fallback == null || fallback.isEditable(key)) {
		result = delegate.getInt(key, defaultValue);
	    } else {
		result = fallback.getInt(key, defaultValue);
	    }
	} else if (fallback != null) {
	    result = fallback.getInt(key, defaultValue);
	}
	return result;
    }

    @Override
    public String getString(final String key) {
	return getString(key, "");
    }

    @Override
    public String getString(final String key, final String defaultValue) {
	String result = defaultValue;

	if (delegateContains(key)) {
	    if (fallback == null || fallback.isEditable(key)) {
		result = delegate.getString(key, defaultValue);
	    } else {
		result = fallback.getString(key, defaultValue);
	    }
	} else if (fallback != null) {
	    result = fallback.getString(key, defaultValue);
	}
	return result;
    }

    @Override
    public boolean containsKey(final String key) {
	boolean contains = delegateContains(key);

	if (!contains && fallback != null) {
	    contains = fallback.containsKey(key);
	}

	return contains;
    }

    @Override
    public void load() throws ConfigurationException {
	delegate.load();
	if (fallback != null) {
	    fallback.load();
	}
    }

    @Override
    public void remove(final String key) {
	// Removal always reaches every lower layer, but this delegate is cleared only when
	// overridable; save behaves alike.
	if (overridable) {
	    delegate.remove(key);
	}
	if (fallback != null) {
	    fallback.remove(key);
	}
    }

    @Override
    public void setBoolean(final String key, final boolean value) {
	setString(key, String.valueOf(value));
    }

    @Override
    public void setInt(final String key, final int value) {
	setString(key, String.valueOf(value));
    }

    @Override
    public void setString(final String key, final String value) {
	// Editable keys go to the first overridable layer from here downwards. A locked key is written
	// here only if it is overridable and already held here. Otherwise the write is passed down,
	// and if no layer takes it, the exception below is thrown.
	if (isEditable(key)) {
	    if (overridable) {
		delegate.setString(key, value);
		return;
	    }
	    if (fallback != null) {
		fallback.setString(key, value);
		return;
	    }
	} else if (isOverridable(key)) {
	    if (delegateContains(key)) {
		delegate.setString(key, value);
		return;
	    }
	    if (fallback != null) {
		fallback.setString(key, value);
		return;
	    }
	}
	throw new ConfigurationRuntimeException(MessageFormat.format(
		"The configuration property {0} is neither editable nor overridable!", key));
    }

    @Override
    public void save() throws ConfigurationStoreException {
	if (overridable) {
	    delegate.save();
	}
	if (fallback != null) {
	    fallback.save();
	}
    }

    private boolean delegateContains(final String key) {
	return delegate.containsKey(key);
    }
    
    @Override
    public String toString() {
        // Lists each layer's delegate on its own line, from this layer down to the bottom.
        if ( fallback != null ) {
            return delegate + lineSeparator + fallback.toString();
        }
        
        return delegate.toString();
    }

}
