package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;
import ch.hin.cs.client.ui.widgets.fields.LengthLimitedTextField;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Builds a GridBag layout from one shared, mutable constraints object. Each place uses its current
 * values, and nextRow and nextColumn move the cell cursor.
 */
public class GridBagPanel extends JPanelView {

  public GridBagPanel() {
    this(SwingHelper.createLabel());
  }

  public GridBagPanel(JPanel panel) {
    super(panel, new GridBagLayout());

    // Defaults are cell (0,0), horizontal fill, full width weight and 2-pixel insets.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);
  }


  /**
   * Initialised before the constructor body runs, so the defaults set there take hold.
   */
  private GridBagConstraints constraints = new GridBagConstraints();

  /**
   * Adds a 15-column spacer row, then a filler that takes the spare height, then an empty text
   * area. The filler leaves fill BOTH and vertical weight 1 in place for later components.
   */
  protected void enter() {
    addSpacer();
    getContainer();
    place(getSteps());
    nextRow();
  }

  protected void addComponent(ActionController component) {
    addComponent(component, false);
  }

  protected void addComponent(ActionController component, boolean asColumn) {
    super.place(component, constraints, asColumn);
  }

  protected JCheckBox addCheckBox(String key) {
    return place(createCheckBox(key));
  }

  protected JRadioButton addRadioButton(String key) {
    return place(createRadioButton(key));
  }

  protected LengthLimitedTextField addItem(int columns) {
    return place(createTextField(columns));
  }

  /**
   * Places an empty text area.
   */
  protected JTextArea getSteps() {
    return (JTextArea) place((Component) createTextArea());
  }

  protected JTextArea addTextArea(String textKey) {
    return (JTextArea) place((Component) createTextArea(textKey));
  }

  protected JTextArea addTextArea2(String textKey) {
    return (JTextArea) place((Component) createHeadingArea(textKey));
  }



  protected JLabel addLabel(Icon icon) {
    return place(createIconLabel(icon));
  }

  protected JLabel addLabel(String textKey) {
    return place(createLabel(textKey));
  }

  protected JLabel addLabel(String key, boolean addColon) {
    return place(createLabel(key, addColon));
  }

  protected LinkLabel addField(String textKey) {
    return place(SwingHelper.createTitleLabel(textKey));
  }

  protected LinkLabel addField(String key, Icon icon) {
    return place(SwingHelper.createStyledLabel(key, icon));
  }

  protected CapsLockPasswordField addPanel(String column) {
    return place(createPasswordField(column));
  }

  protected JProgressBar disposeAll() {
    return place(createProgressBar());
  }

  protected JComponent addComponent(int columns) {
    return place(createSpacer(columns));
  }

  /**
   * Small font, black text.
   */
  protected JTextArea addTextArea3(String text) {
    return createTextArea(text, Theme.smallFont);
  }

  /**
   * Small font in the given colour.
   */
  protected JTextArea addTextArea(String text, Color color) {
    return createTextArea(text, Theme.smallFont, color);
  }

  protected ValidatedTextField addWidget() {
    return place(createValidatedField());
  }


  private JTextArea createTextArea(String text, Font font, Color color) {
    JTextArea detail = (JTextArea) place((Component) createStyledTextArea(text, font, color));
    return detail;
  }

  private JTextArea createTextArea(String text, Font font) {
    return createTextArea(text, font, Theme.blackColor);
  }

  /**
   * Uses the constraints as they stand at call time.
   */
  @Override
  protected <T extends java.awt.Component> T place(T component) {
    return place(component, constraints);
  }

  protected <T extends ComponentWrapper<?>> T onModelChanged(T component) {
    return place(component, constraints);
  }

  /**
   * Weight 1 takes a share of spare width, and weight 0 keeps the preferred width. The setting
   * stays until changed.
   */
  protected void setHorizontalExpand(boolean expand) {
    if (expand) {
      constraints.weightx = 1;
    } else {
      constraints.weightx = 0;
    }
  }

  protected void setVerticalExpand(boolean expand) {
    if (expand) {
      constraints.weighty = 1;
    } else {
      constraints.weighty = 0;
    }
  }

  /**
   * Places a one-column filler that grows both ways. The BOTH fill and vertical weight stay set
   * afterwards.
   */
  protected void getContainer() {
    getConstraints().fill = GridBagConstraints.BOTH;
    setVerticalExpand(true);
    place(createSpacer(1));
  }

  protected GridBagConstraints getConstraints() {
    return constraints;
  }

  /**
   * For example, the cell at (3,2) moves to (0,3).
   */
  protected void nextRow() {
    constraints.gridx = 0;
    constraints.gridy++;
  }

  protected void nextColumn() {
    constraints.gridx++;
  }

  /**
   * The width stays in effect for all later components until changed.
   */
  protected void setGridWidth(int columns) {
    constraints.gridwidth = columns;
  }

  /**
   * A 15-column spacer on its own row.
   */
  protected void addSpacer() {
    place(createSpacer(15));
    nextRow();
  }



}
