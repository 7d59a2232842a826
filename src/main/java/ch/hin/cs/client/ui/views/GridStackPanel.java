/*
 * Stacks added components as rows of a single GridBagLayout column, each stretched horizontally,
 * with an invisible label kept in the row after the last one. The filler has vertical weight 1.0
 * while the components have 0.0, so spare height goes to the filler and the stack stays pinned to
 * the top. add, remove and removeAll keep the two row counters in step with the children, and the
 * other add overloads throw so nothing bypasses this bookkeeping.
 */
package ch.hin.cs.client.ui.views;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This Swing container class stacks new components in a top-down vertical list.
 */
public class GridStackPanel extends JPanel {
    private GridBagLayout layout;
    /**
     * gridy starts at -1 and is incremented before each add, so the first component lands in row
     * 0; the same object can be reused because GridBagLayout stores a copy of the constraints.
     */
    private GridBagConstraints componentConstraints = new GridBagConstraints(0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0);
    private JLabel filler = new JLabel();
    private GridBagConstraints fillerConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    public GridStackPanel() {
        this(new GridBagLayout());
    }

    GridStackPanel(GridBagLayout layout) {
        if (layout == null) {
            throw new IllegalArgumentException("The GridBagLayout must not be 'null'!");
        }

        this.layout = layout;
        setLayout(layout);
    }

    @Override
    public Component add(Component comp) {
        // The filler is taken out first and re-added one row further down; e.g. after two adds the
        // components sit in rows 0 and 1 and the filler in row 2.
        super.remove(filler);

        componentConstraints.gridy++;
        super.add(comp, componentConstraints);

        fillerConstraints.gridy++;
        super.add(filler, fillerConstraints);

        revalidate();
        return comp;
    }

    @Override
    public Component add(Component comp, int index) {
        throw new UnsupportedOperationException("The method add(Component comp, int index) is not supported!");
    }

    @Override
    public void add(Component comp, Object constraints) {
        throw new UnsupportedOperationException("The method add(Component comp, Object constraints) is not supported!");
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        throw new UnsupportedOperationException("The method add(Component comp, Object constraints, int index) is not supported!");
    }

    @Override
    public Component add(String name, Component comp) {
        throw new UnsupportedOperationException("The method add(String name, Component comp) is not supported!");
    }

    @Override
    public void remove(Component comp) {
        // The row is read before removal, because removing drops the component's entry from the
        // layout; getConstraints returns a copy, so each shifted row has to be written back with
        // setConstraints.
        GridBagConstraints compConstraints = layout.getConstraints(comp);
        super.remove(comp);
        // Every child below the removed row, the filler included, moves up one row to close the
        // gap.
        for (Component component : getComponents()) {
            GridBagConstraints constraints = layout.getConstraints(component);
            if (constraints.gridy > compConstraints.gridy) {
                constraints.gridy--;
                layout.setConstraints(component, constraints);
            }
        }
        revalidate();

        componentConstraints.gridy--;
        revalidate();
    }

    @Override
    public void removeAll() {
        super.removeAll();
        // Back to the starting values, so the next add again puts its component in row 0 and the
        // filler in row 1.
        componentConstraints.gridy = -1;
        fillerConstraints.gridy = 0;
    }
}
