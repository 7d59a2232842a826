/*
 * Panel base that lays out components in a GridBagLayout driven by one shared constraints object.
 * Each add method builds a component and places it with the constraints as they currently stand,
 * and helpers such as nextRow, nextColumn, the expand setters and addFiller move or change those
 * constraints for the components added after them. Callers build a layout by alternating adds with
 * these moves, so the order of calls decides where everything goes.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;
import ch.hin.cs.client.ui.widgets.fields.LengthLimitedTextField;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;

import java.awt.Color;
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

public class GridBagPanel extends JPanelView {

  public GridBagPanel() {
    this(SwingHelper.createPanel());
  }

  public GridBagPanel(JPanel panel) {
    // The constraints field initializer has already run when this body starts, because field
    // initializers execute right after the super call returns.
    super(panel, new GridBagLayout());

    // Starts at cell 0,0, stretched across the width, with a 2-pixel margin on every side.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);
  }


  private GridBagConstraints constraints = new GridBagConstraints();

  protected void addMessageArea() {
    // A spacer row goes above, then the message area is added while the filler's fill BOTH and
    // full vertical weight are still set, so it takes the leftover height.
    addSpacer();
    addFiller();
    addComponent(createMessageArea());
    nextRow();
  }

  protected void addComponent(ActionController component) {
    addComponent(component, false);
  }

  protected void addComponent(ActionController component, boolean asColumn) {
    addActionController(component, constraints, asColumn);
  }

  protected JCheckBox addCheckBox(String key) {
    return addComponent(createCheckBox(key));
  }

  protected JRadioButton addRadioButton(String key) {
    return addComponent(createRadioButton(key));
  }

  protected LengthLimitedTextField addLengthLimitedField(int columns) {
    return addComponent(createLengthLimitedField(columns));
  }

  /**
   * Creates the empty message area and registers it for setMessage; the caller places it.
   */
  protected JTextArea createMessageArea() {
    JTextArea area = createEmptyTextArea();
    setMessageArea(area);
    return area;
  }

  protected JTextArea addTextArea(String textKey) {
    return addComponent(createTextArea(textKey));
  }

  protected JTextArea addMediumTextArea(String textKey) {
    return addComponent(createMediumTextArea(textKey));
  }



  protected JLabel addLabel(Icon icon) {
    return addComponent(createIconLabel(icon));
  }

  protected JLabel addLabel(String textKey) {
    return addComponent(createLabel(textKey));
  }

  protected JLabel addLabel(String key, boolean addColon) {
    return addComponent(createLabel(key, addColon));
  }

  protected LinkLabel addLinkLabel(String textKey) {
    return addComponent(SwingHelper.createLinkLabel(textKey));
  }

  protected LinkLabel addLinkLabel(String key, Icon icon) {
    return addComponent(SwingHelper.createLinkLabel(key, icon));
  }

  protected CapsLockPasswordField addPasswordField(String column) {
    return addComponent(createPasswordField(column));
  }

  protected JProgressBar addProgressBar() {
    return addComponent(createProgressBar());
  }

  protected JComponent addVerticalSpace(int columns) {
    return addComponent(createSpacer(columns));
  }

  /**
   * Uses the small font in black; the two-argument overload below keeps the small font but takes
   * the colour.
   */
  protected JTextArea addTextArea3(String text) {
    return placeTextArea(text, Theme.smallFont);
  }

  protected JTextArea addTextArea(String text, Color color) {
    return placeTextArea(text, Theme.smallFont, color);
  }

  protected ValidatedTextField addTextField() {
    return addComponent(createTextField());
  }


  private JTextArea placeTextArea(String text, Font font, Color color) {
    return addComponent(createTextArea(text, font, color));
  }

  private JTextArea placeTextArea(String text, Font font) {
    return placeTextArea(text, font, Theme.blackColor);
  }

  /**
   * Chosen for real AWT components; wrappers, which are not Components, resolve to the overload
   * below and are placed through addWrapper.
   */
  @Override
  protected <T extends java.awt.Component> T addComponent(T component) {
    return addComponent(component, constraints);
  }

  protected <T extends ComponentWrapper<?>> T addComponent(T component) {
    return addWrapper(component, constraints);
  }

  /**
   * Sets weightx to 1 or 0 for the components added after this, deciding whether their column
   * takes a share of spare width.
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

  protected void addFiller() {
    // These settings stay in place after the call, so later components also fill both ways and get
    // vertical weight unless reset.
    getConstraints().fill = GridBagConstraints.BOTH;
    setVerticalExpand(true);
    addComponent(createSpacer(1));
  }

  protected GridBagConstraints getConstraints() {
    return constraints;
  }

  protected void nextRow() {
    // Back to column 0 of the next row; from cell 2,1 the next add lands at 0,2.
    constraints.gridx = 0;
    constraints.gridy++;
  }

  protected void nextColumn() {
    constraints.gridx++;
  }

  protected void setGridWidth(int columns) {
    constraints.gridwidth = columns;
  }

  protected void addSpacer() {
    // Unlike addFiller, this also starts a new row after the spacer.
    addComponent(createSpacer(15));
    nextRow();
  }



}
