package ch.hin.cs.client.ui.widgets.fields;

import java.awt.Dimension;

/**
 * Customizable size.
 */
public interface NaturalSized {
    /**
     * @return The natural (small) size.
     */
    Dimension getNaturalSize();
}
