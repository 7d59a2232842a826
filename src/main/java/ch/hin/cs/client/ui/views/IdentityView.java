package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.status.IdentityStatus;
import ch.hin.cs.client.ui.support.ComponentBaselines;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.JPanelView;
import ch.hin.cs.client.ui.widgets.fields.CompactPanel;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Custom UI View for displaying identity details.
 */
public class IdentityView extends JPanelView {

   private CompactPanel arrowPanel;
   private JLabel arrowLabel;
   private Icon arrowRightIcon;
   private Icon arrowDownIcon;

   private JLabel nameLabel;
   private JLabel detailLabel;
   private JLabel statusIconLabel;
   private ValidatedButton statusChangeButton;
   private ValidatedButton secondaryStatusButton;

   private JLabel iconLabel;
   private JTextArea extraInfoArea;
   private LinkLabel hintLink;

   private CompactPanel mainPanel = SwingHelper.createPanel();
   private CompactPanel detailsPanel;
   private CompactPanel identityInfoPanel;
   private CompactPanel certificatePanel;
   private CompactPanel buttonPanel;
   private CompactPanel separatorPanel;

   private JLabel lastLoginLabel;

   private JTextArea commentArea;
   private LinkLabel editButton;
   private LinkLabel removeButton;
   private LinkLabel exportButton;
   private LinkLabel renewButton;
   private LinkLabel changePassphraseButton;

   private CompactPanel headerPanel;
   private CompactPanel namePanel;
   private CompactPanel statusPanel;
   private JComponent nameSpacer;
   private JComponent statusSpacer;

   private Command clickAction;

   /**
    * Creates a new instance.
    */
   public IdentityView() {
      // The view is two stacked rows: the always-visible identity row (mainPanel) at grid row 0
      // and the collapsible details panel at grid row 1.
      super(new GridBagLayout());

      // Configure main panel (identity row)
      this.mainPanel.setLayout(new GridBagLayout());
      this.mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      // Add expand indicator arrows
      this.arrowRightIcon = SwingHelper.loadIcon("images/arrow_right.png");
      this.arrowDownIcon = SwingHelper.loadIcon("images/arrow_bottom.png");

      this.arrowPanel = SwingHelper.createPanel();
      this.arrowPanel.setLayout(new BorderLayout());

      // Measure the icons, set our size to use it all
      final int maxW = Math.max(this.arrowRightIcon.getIconWidth(), this.arrowDownIcon.getIconWidth());
      final int maxH = Math.max(this.arrowRightIcon.getIconHeight(), this.arrowDownIcon.getIconHeight());
      final Dimension arrowMaxSize = new Dimension(maxW, maxH);
      this.arrowPanel.setPreferredSize(arrowMaxSize);
      this.arrowPanel.setMinimumSize(arrowMaxSize);
      this.arrowPanel.setMaximumSize(arrowMaxSize);

      // Add the icon
      this.arrowLabel = createIconLabel(this.arrowRightIcon);
      // The arrow, name and detail labels share one listener type, which fires the click action
      // only while the arrow is visible.
      this.arrowLabel.addMouseListener(new ExpandClickListener());
      this.arrowPanel.add(this.arrowLabel, BorderLayout.CENTER);
      this.arrowPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));

      this.mainPanel.add(this.arrowPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

      this.nameLabel = createLabel("", true);
      this.nameLabel.addMouseListener(new ExpandClickListener());
      // This zero-height spacer sits below the name; updateSpacers raises its height to align the
      // name's baseline with the detail's.
      this.nameSpacer = createEmptyLabel();

      this.namePanel = SwingHelper.createPanel();
      this.namePanel.setLayout(new BorderLayout());
      this.namePanel.add(this.nameLabel, BorderLayout.CENTER);
      this.namePanel.add(this.nameSpacer, BorderLayout.SOUTH);
      this.namePanel.setCursor(new Cursor(Cursor.HAND_CURSOR));

      this.detailLabel = createLabel("");
      this.detailLabel.addMouseListener(new ExpandClickListener());
      this.statusSpacer = createEmptyLabel();

      this.statusPanel = SwingHelper.createPanel();
      this.statusPanel.setLayout(new BorderLayout());
      this.statusPanel.add(this.detailLabel, BorderLayout.CENTER);
      this.statusPanel.add(this.statusSpacer, BorderLayout.SOUTH);

      this.headerPanel = SwingHelper.createPanel();
      this.headerPanel.setLayout(new GridBagLayout());
      // Both header cells are anchored SOUTHWEST, so their bottoms line up and the SOUTH spacers
      // decide where each baseline ends up.
      this.headerPanel
            .add(this.namePanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.headerPanel
            .add(this.statusPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      this.mainPanel
            .add(this.headerPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      this.statusIconLabel = createLabel("");
      this.statusIconLabel.setVisible(false);
      // The status icon and the status change button share cell (3, 0); setStatusIconVisible keeps
      // at most one of them visible there.
      this.mainPanel.add(this.statusIconLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

      this.statusChangeButton = createNamedButton("", "identity.button.status_change");
      this.statusChangeButton.setVisible(false);
      this.mainPanel.add(this.statusChangeButton, new GridBagConstraints(3, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(4, 2, 2, 4), 0, 0));

      // Configure details panel
      this.detailsPanel = SwingHelper.createPanel();
      this.detailsPanel.setLayout(new GridBagLayout());

      this.identityInfoPanel = SwingHelper.createPanel();
      this.identityInfoPanel.setLayout(new GridBagLayout());

      this.commentArea = createTextArea("");
      this.identityInfoPanel.add(this.commentArea, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 2, 6, 2), 0, 0));
      this.secondaryStatusButton = createButton("");
      this.secondaryStatusButton.setVisible(false);
      // This is where the status button goes while the status icon occupies the header cell. It
      // spans the comment and last-login rows.
      this.identityInfoPanel.add(this.secondaryStatusButton, new GridBagConstraints(1, 1, 1, 2, 0, 0,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

      this.identityInfoPanel.add(
            createLabel(Messages.getMessage("IdentityView.LastLogin"), true),
            new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));

      this.lastLoginLabel = createLabel("");
      this.identityInfoPanel.add(this.lastLoginLabel,
            new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));

      this.certificatePanel = SwingHelper.createPanel();
      this.certificatePanel.setLayout(new GridBagLayout());

      this.iconLabel = createLabel("");
      this.iconLabel.setVisible(false);
      this.certificatePanel.add(this.iconLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

      this.extraInfoArea = createTextArea("");
      this.extraInfoArea.setVisible(false);
      this.certificatePanel.add(this.extraInfoArea, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

      // Hint Label
      this.hintLink = SwingHelper.createLinkLabel("");
      this.hintLink.setVisible(false);
      this.certificatePanel.add(this.hintLink, new GridBagConstraints(1, 1, 1, 1, 1.0, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

      this.buttonPanel = SwingHelper.createPanel();
      ((FlowLayout) this.buttonPanel.getLayout()).setAlignment(FlowLayout.LEADING);

      this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      this.editButton = SwingHelper.createLinkLabel(Messages.getMessage("IdentityView.Edit"));
      this.buttonPanel.add(this.editButton);
      this.buttonPanel.add(createHorizontalSpacer());
      this.exportButton = SwingHelper.createLinkLabel(Messages.getMessage("IdentityView.Export"));
      this.buttonPanel.add(this.exportButton);
      this.buttonPanel.add(createHorizontalSpacer());
      this.changePassphraseButton = SwingHelper.createLinkLabel(Messages.getMessage("IdentityView.ChangePassphrase"));
      this.buttonPanel.add(this.changePassphraseButton);
      this.buttonPanel.add(createHorizontalSpacer());
      this.removeButton = SwingHelper.createLinkLabel(Messages.getMessage("IdentityView.Remove"));
      this.buttonPanel.add(this.removeButton);
      this.buttonPanel.add(createHorizontalSpacer());
      this.renewButton = SwingHelper.createLinkLabel(Messages.getMessage("IdentityView.Renew"));
      this.buttonPanel.add(this.renewButton);

      this.separatorPanel = SwingHelper.createPanel();

      this.detailsPanel.add(this.identityInfoPanel,
            new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      this.detailsPanel.add(this.certificatePanel,
            new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      this.detailsPanel.add(this.separatorPanel,
            new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
      this.detailsPanel.add(this.buttonPanel,
            new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      // Add sub-panels
      addComponent(this.mainPanel,
            new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      addComponent(this.detailsPanel,
            new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      // The details start collapsed. setDetailsExpanded only acts when the visibility differs, so
      // it also puts the matching arrow icon in place.
      setDetailsExpanded(false);
   }

   /**
    * Creates an empty component of a fixed height.
    *
    * @return the component
    */
   private JComponent createEmptyLabel() {
      // The label is disabled and not focusable, so the spacer never takes keyboard focus. Its
      // height starts at 0.
      final JComponent comp = new JLabel();
      comp.setBackground(null);
      setFixedHeight(comp, 0);
      comp.setFocusable(false);
      comp.setEnabled(false);
      return comp;
   }

   /**
    * Configures a component to have a fixed height with no expansion.
    *
    * @param comp
    *           the component to configure
    * @param height
    *           the desired height for the component
    */
   private void setFixedHeight(final JComponent comp, final int height) {
      // The width is 0 in all three sizes. In a BorderLayout SOUTH slot the width is stretched to
      // the container anyway, so only the height matters.
      final Dimension fixedSize = new Dimension(0, height);
      comp.setPreferredSize(fixedSize);
      comp.setMinimumSize(fixedSize);
      comp.setMaximumSize(fixedSize);
   }

   /**
    * Creates an empty component of a fixed width.
    *
    * @return the component
    */
   private JComponent createHorizontalSpacer() {
      return createSpacer(20, 0);
   }

   /**
    * Called to create spacing where needed so that when both name and detail
    * labels are present their baselines are aligned.
    */
   private void updateSpacers() {
      // If either label is empty there is nothing to align, so both spacers drop back to 0.
      final String name = this.nameLabel.getText();
      final String detail = this.detailLabel.getText();

      if (name == null || name.length() == 0 || detail == null || detail.length() == 0) {
         // One component has no text. We don't need to adjust anything.
         setFixedHeight(this.nameSpacer, 0);
         setFixedHeight(this.statusSpacer, 0);
         return;
      }
      final Dimension nameSize = this.nameLabel.getPreferredSize();
      final Dimension detailSize = this.detailLabel.getPreferredSize();

      // A negative baseline means none is available. Three quarters of the height is used instead,
      // for example 16 gives 12, and 15 truncates to 11.
      final int nameBaseline = ComponentBaselines.baselineFor(this.nameLabel, nameSize.width, nameSize.height);
      final int detailBaseline = ComponentBaselines.baselineFor(this.detailLabel, detailSize.width,
            detailSize.height);

      final int nameBase;
      int detailBase;
      if (nameBaseline >= 0) {
         nameBase = nameBaseline;
      } else {
         nameBase = threeQuarterHeight(nameSize.height);
      }
      if (detailBaseline >= 0) {
         detailBase = detailBaseline;
      } else {
         detailBase = threeQuarterHeight(detailSize.height);
      }

      // This is the space below the baseline, not typographic leading. Example: name height 20
      // with baseline 15 gives 5; detail height 16 with baseline 13 gives 3. The detail spacer
      // then gets 2, so both baselines sit 5 pixels above the shared bottom edge.
      final int nameLeading = nameSize.height - nameBase;
      final int detailLeading = detailSize.height - detailBase;

      if (nameLeading > detailLeading) {
         setFixedHeight(this.nameSpacer, 0);
         setFixedHeight(this.statusSpacer, nameLeading - detailLeading);
      } else {
         setFixedHeight(this.nameSpacer, detailLeading - nameLeading);
         setFixedHeight(this.statusSpacer, 0);
      }
   }

   private int threeQuarterHeight(final int nameSize) {
      // Integer arithmetic truncates, and the multiplication happens first so small heights are
      // not rounded down to 0.
      return nameSize * 3 / 4;
   }

   /**
    * Configures the Identity view for the specific state.
    *
    * @param identified
    *           specifies if this Identity was fully authenticated
    * @param status
    *           status of the current Identity
    * @param selected
    *           selection state of the Identity UI
    */
   public void applyState(final boolean identified, final IdentityStatus status, final boolean selected) {
      // A selected, identified identity whose certificate expires keeps the authenticated look
      // instead of the CERT_EXPIRES look.
      if (status == IdentityStatus.CERT_EXPIRES && identified && selected) {
         getComponent().setBorder(BorderFactory.createLineBorder(Theme.AUTHENTICATED_BORDER_COLOR));
         getComponent().setBackground(Theme.AUTHENTICATED_BACKGROUND);
         this.buttonPanel.setBackground(Theme.AUTHENTICATED_BUTTON_BACKGROUND);
      } else {
         // A switch on a null status throws NullPointerException, so status must not be null.
         switch (status) {
         case AUTHENTICATED:
            getComponent().setBorder(BorderFactory.createLineBorder(Theme.AUTHENTICATED_BORDER_COLOR));
            getComponent().setBackground(Theme.AUTHENTICATED_BACKGROUND);
            this.buttonPanel.setBackground(Theme.AUTHENTICATED_BUTTON_BACKGROUND);
            break;
         case ACTIVE:
            getComponent().setBorder(BorderFactory.createLineBorder(Theme.ACTIVE_BORDER_COLOR));
            getComponent().setBackground(Theme.ACTIVE_BACKGROUND);
            this.buttonPanel.setBackground(Theme.ACTIVE_BUTTON_BACKGROUND);
            break;
         default:
            // Every status other than AUTHENTICATED and ACTIVE gets a gray border. A null
            // background makes the component use its parent's background.
            getComponent().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            getComponent().setBackground(null);
            this.buttonPanel.setBackground(Theme.DEFAULT_BUTTON_BACKGROUND);
            break;
         }
      }

      if (identified) {
         // Identified identity
         this.nameLabel.setFont(Theme.IDENTIFIED_FONT);
         this.nameLabel.setForeground(Theme.IDENTIFIED_FOREGROUND);
         // An identified identity hides the arrow and forces the details open. The click listener
         // then does nothing, so the row cannot be collapsed by clicking.
         this.arrowPanel.setVisible(false);
         setDetailsExpanded(true);
      } else {
         // Not identified
         this.nameLabel.setFont(Theme.UNIDENTIFIED_FONT);
         this.nameLabel.setForeground(Theme.UNIDENTIFIED_FOREGROUND);
         this.arrowPanel.setVisible(true);
      }

      // The font change alters the label's size and baseline, so the spacers have to be
      // recomputed.
      updateSpacers();
   }

   /**
    * Sets the text for the details label.
    *
    * @param detail
    *           the label
    */
   public void setDetail(final String detail) {
      // An empty detail stays fully empty rather than becoming a bare " - ", so updateSpacers
      // treats it as absent.
      if (detail == null || detail.length() == 0) {
         this.detailLabel.setText("");
      } else {
         this.detailLabel.setText(" - " + detail);
      }

      updateSpacers();
   }

   public void setComment(final String comment) {
      this.commentArea.setText(comment);
      // The comment area is hidden for null or empty text, which frees its row.
      this.commentArea.setVisible(comment != null && comment.length() != 0);
   }

   /**
    * Sets the name of the identity.
    *
    * @param text
    *           the name of the identity
    */
   public void setIdentityName(final String text) {
      this.nameLabel.setText(text);

      updateSpacers();
   }

   /**
    * Sets the action to be bound to the status change button.
    *
    * @param action
    *           the action to bind
    */
   public void bindStatusAction(final Command action) {
      // Both status buttons run the same action, because only one of them is shown at a time.
      this.statusChangeButton.setAction(action);
      this.secondaryStatusButton.setAction(action);
   }

   /**
    * Sets whether the status change button is visible.
    *
    * @param visible
    *           <code>true</code> if the status change button is visible
    *           <code>false</code> otherwise
    */
   public void setStatusIconVisible(final boolean visible) {
      // The visible flag chooses whether a status button is shown, and the icon decides where it
      // goes. With the icon shown, the button moves to the details panel, since the header cell is
      // taken.
      if (this.statusIconLabel.isVisible()) {
         this.statusChangeButton.setVisible(false);
         this.secondaryStatusButton.setVisible(visible);
      } else {
         this.statusChangeButton.setVisible(visible);
         this.secondaryStatusButton.setVisible(false);
      }
   }

   /**
    * Sets the text of the status change button.
    *
    * @param text
    *           the text for the button
    */
   public void setStatusText(final String text) {
      // The text goes to both buttons, so it stays right whichever one is visible.
      this.statusChangeButton.setText(text);
      this.secondaryStatusButton.setText(text);
   }

   /**
    * Sets the status icon, or hides it when no icon is given.
    *
    * @param icon
    *           the status icon, or <code>null</code> to hide it
    */
   public void setStatusIcon(final Icon icon) {
      if (icon != null) {
         // A null icon only hides the label; the previously set icon stays on it.
         this.statusIconLabel.setIcon(icon);
         updateStatusIcon(true);
      } else {
         updateStatusIcon(false);
      }
   }

   private void updateStatusIcon(final boolean visible) {
      // The icon's visibility must be set first, because setStatusIconVisible reads it to decide
      // where the button goes. The current button visibility is then reapplied in the new place.
      this.statusIconLabel.setVisible(visible);
      setStatusIconVisible(this.statusChangeButton.isVisible() || this.secondaryStatusButton.isVisible());
   }

   /**
    * Sets the icon of the identity.
    *
    * @param icon
    *           the icon for the identity
    */
   public void setIconImage(final Icon icon) {
      if (icon != null) {
         // As with the status icon, null hides the label and keeps the old icon.
         this.iconLabel.setIcon(icon);
         this.iconLabel.setVisible(true);
      } else {
         this.iconLabel.setVisible(false);

      }
   }

   /**
    * Sets the text for the extra info label on the right hand side.
    *
    * @param text
    *           the text
    */
   public void setExtraInfo(final String text) {
      this.extraInfoArea.setText(text);
      // The extra info is hidden for null or empty text.
      this.extraInfoArea.setVisible(text != null && text.length() != 0);
   }

   /**
    * Sets the hint action that is executed when the button is clicked.
    *
    * @param action
    *           the action that is executed when clicked
    */
   public void bindHintAction(final Command action) {
      this.hintLink.setAction(action);
   }

   /**
    * Sets whether the hint is available.
    *
    * @param text
    *           the text to display, <code>null</code> to not display it
    */
   public void setHint(final String text) {
      this.hintLink.setText(text);
      // The hint link is shown only for non-empty text; its action stays bound while it is hidden.
      this.hintLink.setVisible(text != null && text.length() != 0);
   }

   /**
    * Sets whether the hint button is enabled.
    *
    * @param enabled
    *           <code>true</code> if the hint button is enabled, <code>false</code> otherwise
    */
   public void setHintEnabled(final boolean enabled) {
      this.hintLink.setEnabled(enabled);
   }

   /**
    * Sets the action that is executed when the change passphrase button is
    * clicked.
    *
    * @param cmd
    *           the action
    */
   public void bindChangePassphraseAction(final Command cmd) {
      this.changePassphraseButton.setAction(cmd);
   }

   /**
    * Sets whether the change passphrase button is enabled.
    *
    * @param enabled
    *           <code>true</code> to enable the button
    */
   public void setChangePassphraseEnabled(final boolean enabled) {
      this.changePassphraseButton.setEnabled(enabled);
   }

   /**
    * Sets the action that is executed when the edit button is clicked.
    *
    * @param cmd
    *           the action
    */
   public void bindEditAction(final Command cmd) {
      this.editButton.setAction(cmd);
   }

   /**
    * Sets whether the edit button is enabled.
    *
    * @param enabled
    *           <code>true</code> to enable the button
    */
   public void setEditEnabled(final boolean enabled) {
      this.editButton.setEnabled(enabled);
   }

   /**
    * Sets the action that is executed when the export button is clicked.
    *
    * @param cmd
    *           the action
    */
   public void bindExportAction(final Command cmd) {
      this.exportButton.setAction(cmd);
   }

   /**
    * Sets whether the export button is enabled.
    *
    * @param enabled
    *           <code>true</code> to enable the button
    */
   public void setExportEnabled(final boolean enabled) {
      this.exportButton.setEnabled(enabled);
   }

   /**
    * Sets the last login date text.
    *
    * @param text
    *           the date to display, or <code>null</code> to not display text
    *           for last login
    */
   public void setLastLogin(final String text) {
      this.lastLoginLabel.setText(text);
   }

   /**
    * Sets the action that is executed when the remove button is clicked.
    *
    * @param cmd
    *           the action
    */
   public void bindRemoveAction(final Command cmd) {
      this.removeButton.setAction(cmd);
   }

   /**
    * Sets whether the remove button is enabled.
    *
    * @param enabled
    *           <code>true</code> to enable the button
    */
   public void setRemoveEnabled(final boolean enabled) {
      this.removeButton.setEnabled(enabled);
   }

   /**
    * Sets the action that is executed when the renew button is clicked.
    *
    * @param cmd
    *           the action
    */
   public void bindRenewAction(final Command cmd) {
      this.renewButton.setAction(cmd);
   }

   /**
    * Sets whether the renew button is enabled.
    *
    * @param enabled
    *           <code>true</code> to enable the button
    */
   public void setRenewEnabled(final boolean enabled) {
      this.renewButton.setEnabled(enabled);
   }

   /**
    * Returns <code>true</code> if the details are visible.
    *
    * @return <code>true</code> if the details are visible
    */
   public boolean isDetailsVisible() {
      return this.detailsPanel.isVisible();
   }

   /**
    * Sets whether the details section should be expanded or not.
    *
    * @param expanded
    *           <code>true</code> to expand
    */
   public void setDetailsExpanded(final boolean expanded) {
      // A no-op when the requested state already holds. Otherwise the arrow icon follows the
      // visibility: down when expanded, right when collapsed.
      if (expanded != this.detailsPanel.isVisible()) {
         this.detailsPanel.setVisible(expanded);

         if (expanded) {
            this.arrowLabel.setIcon(this.arrowDownIcon);
         } else {
            this.arrowLabel.setIcon(this.arrowRightIcon);
         }
      }
   }

   /**
    * Sets the action to be executed when the identity is clicked while the
    * arrow for expanding is visible.
    *
    * @param action
    *           the action to execute
    */
   public void setClickAction(final Command action) {
      this.clickAction = action;
   }

   private class ExpandClickListener extends MouseAdapter {
      @Override
      public void mouseClicked(final MouseEvent e) {
         // Clicks do nothing without an action, or while the arrow is hidden, which is the case
         // for identified identities.
         if (IdentityView.this.clickAction != null && IdentityView.this.arrowPanel.isVisible()) {
            IdentityView.this.clickAction.execute();
         }
      }
   }
}
