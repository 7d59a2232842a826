package ch.hin.cs.client.ui.widgets.fields;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Components may share the same size by adding them to a group. All components
 * will assume the same size, which is the maximum of the natural size of all
 * components.
 */
public class SizeGroup {
    private List<NaturalSized> members = new ArrayList<>();

    public void add(NaturalSized component) {
	members.add(component);
    }

    /**
     * @param component a group member.
     * @return the applicable size for the component.
     */
    public Dimension sizeFor(NaturalSized component) {
	// The size is recomputed on each call, so changes in members' natural sizes are reflected.
	Dimension size = computeMaxSize();
	if (size != null) {
	    return size;
	}
	// With no usable member sizes the component keeps its own natural size.
	return component.getNaturalSize();
    }

    private Dimension computeMaxSize() {
	Dimension maxSize = null;
	for (NaturalSized member : members) {
	    Dimension candidateSize = member.getNaturalSize();
	    if (maxSize == null) {
		if (candidateSize != null) {
		    // A copy is kept so widening it never alters a member's size.
		    maxSize = new Dimension(candidateSize);
		}
	    } else if (candidateSize != null) {
		// With natural sizes 80x20 and 100x18 the shared size is 100x20.
		maxSize.width = Math.max(maxSize.width, candidateSize.width);
		maxSize.height = Math.max(maxSize.height, candidateSize.height);
	    }
	}
	return maxSize;
    }

    @Override
    public String toString() {
	return members.toString();
    }
}
