/*
 * Wraps a JPanel as a wizard step view and offers factories for themed Swing components. The first
 * input component created by a factory becomes the focus component, and deactivate requests focus
 * on it and makes the action controller's default button the root pane's default button. An action
 * controller is added through a ContentPanel placeholder and handed to the current StepListener on
 * activate; that listener is the placeholder itself until setStepListener replaces it. Validators
 * added to the view are collected in one CompositeValidator, which can serve as the default
 * button's validator.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.tooltips.Command;
import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;
import ch.hin.cs.client.ui.widgets.fields.LengthLimitedTextField;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.ui.widgets.fields.ValueComboBox;
import ch.hin.cs.client.ui.validation.CompositeValidator;
import ch.hin.cs.client.ui.validation.Validator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class JPanelView extends ComponentWrapper<JPanel> implements StepListenable {

	/**
	 * Filled by registerFocus for the first input component created, unless setFocusComponent has
	 * already set it.
	 */
	private Component focusComponent;
	/**
	 * Must be set with setMessageArea before setMessage or clearMessage, which use it without a
	 * null check.
	 */
	private JTextArea messageArea;
	/**
	 * Added to the panel by addActionController and also the initial StepListener, so activate
	 * hands the action controller to this placeholder unless another listener was set.
	 */
	private ContentPanel defaultHandler = new ContentPanel();
	private StepListener handler = defaultHandler;

	/**
	 * Null until addActionController; activate and applyDefaultButton do nothing while it is null.
	 */
	protected ActionController actionController;
	/**
	 * Holds every validator passed to addValidator; it becomes the default button's validator only
	 * when addActionController is called with attach true.
	 */
	private CompositeValidator actionRegistry = new CompositeValidator();

	/**
	 * Null until createButtonGroup; createRadioButton adds to it and throws NullPointerException
	 * if createButtonGroup has not run first.
	 */
	private ButtonGroup buttonGroup;

	public JPanelView(LayoutManager layout) {
		this(SwingHelper.createPanel(), layout);
	}
	
	public JPanelView(JPanel panel, LayoutManager layout) {
		super(panel);


		getComponent().setLayout(layout);

		
	}
	
	
	
	
	@Override
	public void deactivate() {
		
		super.deactivate();

		// Focus is requested before the default button is set; each step is skipped when there is
		// no focus component or no default button.
		requestInitialFocus();

		applyDefaultButton();
	}

	private void applyDefaultButton() {
		if (actionController != null) {
			if (actionController.getDefaultButton() != null) {
				// The root pane is null while the panel is in no window, and then no default
				// button is set.
				JRootPane root = getComponent().getRootPane();
				if (root != null) {
					root.setDefaultButton(actionController.getDefaultButton());
				}
			}
		}
	}

	private void requestInitialFocus() {
		if (focusComponent != null) {
			focusComponent.requestFocusInWindow();
		}
	}

	public ActionController getActionController() {
		return actionController;
	}

	public void setMessage(String message) {
		messageArea.setText(message);
	}

	public void clearMessage() {
		messageArea.setText("");
	}

	public Validator<?> getActionRegistry() {
		return actionRegistry;
	}

	protected <T extends Component> T addComponent(T component) {
		getComponent().add(component);
		return component;
	}

	protected <T extends Component> T addComponent(T component,
			Object constraints) {
		getComponent().add(component, constraints);
		return component;
	}

	protected ActionController addActionController(ActionController action,
			Object constraints, boolean attach) {
		// the placeholder receives the action controller when the view is activated
		addComponent(defaultHandler, constraints);
		// The controller is stored whether or not attach is set, even when it is null.
		setActionController(action, attach);
		return action;
	}

	private void setActionController(ActionController action, boolean attach) {
		this.actionController = action;
		if (attach && action != null && action.getDefaultButton() != null) {
			// The registry instance itself becomes the validator, so validators added to it later
			// belong to that same instance.
			this.actionController.getDefaultButton().setValidator(actionRegistry);
		}
	}

	@Override
	public void setStepListener(StepListener handler) {
		this.handler = handler;
	}

	@Override
	public void activate() {
		super.activate();
		if (actionController != null) {
			handler.accept(actionController);
		}
	}

	protected <T extends ComponentWrapper<?>> T addWrapper(T wrapper,
			Object constraints) {
		addComponent(wrapper.getComponent(), constraints);
		return wrapper;
	}

	protected <T> Validator<T> addValidator(
			Validator<T> validator) {

		actionRegistry.addValidator(validator);
		return validator;
	}

	protected ValidatedButton createButton(String label) {

		ValidatedButton button = new ValidatedButton(label);

		button.setFont(Theme.smallFont);
		// A null background makes the button take the background of its parent.
		button.setBackground(null);

		return button;
	}

	protected ValidatedButton createNamedButton(String label, String name) {
		ValidatedButton button = createButton(label);

		button.setName(name);
		return button;
	}

	protected ValidatedButton createApplyButton() {
		return createNamedButton(Messages.getMessage("JPanelView.Apply"), "button.apply");
	}

	protected ValidatedButton createCancelButton() {
		return createNamedButton(Messages.getMessage("JPanelView.Abbrechen"), "button.cancel");
	}

	protected ValidatedButton createCloseButton() {	
		return createNamedButton(Messages.getMessage("JPanelView.Schliessen"), "button.close");
	}

	protected ValidatedButton createFinishButton() {
		return createNamedButton(Messages.getMessage("JPanelView.Finish"), "button.finish");
	}

	protected ValidatedButton createResetButton() {
		return createNamedButton(Messages.getMessage("JPanelView.Reset"), "button.reset");
	}

	protected ValidatedButton createYesButton() {
		return createNamedButton(Messages.getMessage("JPanelView.Ja"), "button.yes");
	}

	protected ValidatedButton createNoButton() {
		return createNamedButton(Messages.getMessage("JPanelView.Nein"), "button.no");
	}

	protected JCheckBox createCheckBox(String label) {
		JCheckBox selector = new JCheckBox(label);
		
		selector.setBackground(Theme.whiteColor);
		selector.setFont(Theme.smallFont);
		
		return registerFocus(selector);
	}
	
	protected void createButtonGroup() {
		buttonGroup = new ButtonGroup();
	}
	
	protected JRadioButton createRadioButton(String label) {
		
		JRadioButton selector = new JRadioButton(label);
		
		selector.setBackground(Theme.whiteColor);
		selector.setFont(Theme.smallFont);
		
		// Each radio button joins the group created by the most recent createButtonGroup call, so
		// the buttons in that group exclude each other.
		buttonGroup.add(selector);
		
		return registerFocus(selector);
	}

	protected ValueComboBox createComboBox() {
		
		ValueComboBox comboBox = new ValueComboBox();
		
		comboBox.setFont(Theme.smallFont);
		
		return registerFocus(comboBox);
	}

	
	protected JTextArea createEmptyTextArea() {
		// Starts empty and is drawn in alert red, unlike the charcoal large and medium areas
		// below.
		JTextArea message = createTextArea("", Theme.smallFont);
		
		message.setForeground(Theme.alertRedColor);
		
		return message;
	}

	protected JTextArea createLargeTextArea(String text) {
		JTextArea message = createTextArea(text, Theme.largeFont);
		
		message.setForeground(Theme.charcoalColor);
		
		return message;
	}

	protected JTextArea createMediumTextArea(String text) {
		JTextArea message = createTextArea(text, Theme.mediumFont);
		
		message.setForeground(Theme.charcoalColor);
		
		return message;
	}

	protected JLabel createIconLabel(Icon icon) {
		
		JLabel label = new JLabel(icon);
		
		SwingHelper.applyForeground(label);
		
		return label;
	}

	protected JLabel createLabel(String text) {
		
		return createLabel(text, false);
	}

	protected JLabel createLabel(String text, boolean bold) {

		JLabel label = new JLabel(text);
		
		SwingHelper.applyForeground(label);
		
		if (bold) {
			label.setFont(Theme.boldSmallFont);
		} else {
			label.setFont(Theme.smallFont);
		}
		
		return label;
	}

	protected JTextArea createTextArea(String content, Font font, Color color) {
		JTextArea message = new JTextArea(content);
		
		SwingHelper.applyForeground(message);
		
		message.setForeground(color);

		message.setFont(font);
		// Read-only and not focusable, so text areas never go through registerFocus.
		message.setEditable(false);
		message.setFocusable(false);
		// Lines wrap at word boundaries, so long text grows the area in height rather than width.
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		
		return message;
	}	

	protected JTextArea createTextArea(String content, Font font) {
		return createTextArea(content, font, Theme.blackColor);
	}

	/**
	 * Unlike the create…Button methods above, the next and OK buttons get no component name.
	 */
	protected ValidatedButton createNextButton() {
		return createButton(Messages.getMessage("JPanelView.Weiter"));
	}
	
	protected ValidatedButton createOkButton() {
		return createButton(Messages.getMessage("JPanelView.OK"));
	}

	protected CapsLockPasswordField createPasswordField(String name) {
		
		CapsLockPasswordField passwordField = new CapsLockPasswordField();
		
		passwordField.setFont(Theme.smallFont);
		passwordField.setName(name);
		
		return registerFocus(passwordField);
	}

	protected JProgressBar createProgressBar() {
		
		JProgressBar progressBar = new JProgressBar();

		progressBar.setFont(Theme.smallFont);
		
		return progressBar;
	}	
	
	protected JScrollPane createScrollPane() {
		JScrollPane scrollPane = new JScrollPane();
		
		SwingHelper.applyForeground(scrollPane);
		SwingHelper.applyForeground(scrollPane.getViewport());
		
		applyScrollIncrement(scrollPane.getHorizontalScrollBar());
		applyScrollIncrement(scrollPane.getVerticalScrollBar());
		
		return scrollPane;
	}
	
	private void applyScrollIncrement(JScrollBar scrollBar) {
		if (scrollBar != null) {
			// A null scroll bar is skipped.
			scrollBar.setUnitIncrement(16);
		}
	}
	
	protected JComponent createSpacer(int px) {
		JLabel spacer = new JLabel();
		// Both sides are px, so createSpacer(8) gives an 8 by 8 square; the spacer is disabled and
		// cannot take focus.
		spacer.setPreferredSize(new Dimension(px, px));
		spacer.setFocusable(false);
		spacer.setEnabled(false);
		return spacer;
	}

	protected JComponent createSpacer(int width, int height) {
		JLabel spacer = new JLabel();
		spacer.setPreferredSize(new Dimension(width, height));
		spacer.setFocusable(false);
		spacer.setEnabled(false);
		return spacer;
	}
	
	protected JTextArea createTextArea(String content) {
		return createTextArea(content, Theme.smallFont);
	}
	
	protected ValidatedTextField createTextField() {

		ValidatedTextField textField = new ValidatedTextField();

		textField.setFont(Theme.smallFont);
		
		return registerFocus(textField);
	}
	
	public void setBackgroundColor(Color color) {
		getComponent().setBackground(color);
	}
	
	protected void setFocusComponent(Component component) {
		this.focusComponent = component;
	}

	protected void setMessageArea(JTextArea messageArea) {
		this.messageArea = messageArea;
	}

	// the first registered component receives the initial focus
	protected <T extends Component> T registerFocus(T component) {
		// A component set earlier through setFocusComponent keeps precedence, since only a null
		// field is filled.
		if (focusComponent == null) {
			
			setFocusComponent(component);
		}
		return component;
	}

	protected LengthLimitedTextField createLengthLimitedField(int length) {

		LengthLimitedTextField spinner = new LengthLimitedTextField(length);

		spinner.setFont(Theme.smallFont);

		// The same length goes to both the constructor and setMaxLength.
		spinner.setMaxLength(length);

		return registerFocus(spinner);
	}

	public void bindKeyAction(int keyCode, int modifiers, String name, Command command) {
		// Null or empty names throw IllegalArgumentException; the name links the input-map entry
		// to the action-map entry, and binding a name again replaces its earlier command.
		if (name !=null && name.length() > 0) {
			
			JComponent component = getComponent();

			KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
			
			component.getActionMap().put(name, new ExecutableAction(name, command));
			// WHEN_IN_FOCUSED_WINDOW lets the key stroke fire whenever any component in the
			// panel's window has focus, not only the panel itself.
			component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, name);
			
			
		} else {
			throw new IllegalArgumentException("The action name must not be 'null' or empty!");
		}
	}
}
