/*
 * Builds a wizard panel where the user picks one of three ways to import an identity: into the
 * default directory, for direct use, or into a custom file whose path is typed or picked with a
 * file chooser. Selecting the custom-file radio button enables the path field and its chooser
 * button and makes the parent-directory check mandatory; the other choices disable them and make
 * the check optional. Callers read the outcome through getImportType and getDirectory.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.account.DefaultAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.ui.validation.ParentDirectoryValidator;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

public class ImportIdentitySelectImportTypeView extends GridBagPanel {

   /**
    * Returned by getImportType; each constant corresponds to one of the three radio buttons.
    */
   public enum ImportType {
      IMPORT_DEFAULT_DIRECTORY, IMPORT_CUSTOM_FILE, IMPORT_USE_DIRECTLY
   }

   /**
    * Only its title is used, to propose the file name "<title>.hin" in the file chooser.
    */
   private DefaultAccount identityInfo;

   private JRadioButton defaultDirectoryButton;
   private JRadioButton useDirectlyButton;
   private JRadioButton customFileButton;
   private ValidatedTextField directoryField;
   /**
    * Kept as a field so updateFileControls can switch it between optional and mandatory.
    */
   private ParentDirectoryValidator directoryValidator;
   private JButton chooseFileButton;

   /**
    * Creates a new instance.
    *
    * @param identityInfo
    *           the individual settings of the account
    */
   public ImportIdentitySelectImportTypeView(final DefaultAccount identityInfo) {
      super();
      this.identityInfo = identityInfo;
      // The title and radio rows span both grid columns; the width drops to 1 further down so the
      // path field and the choose button share one row, then returns to 2 for the message area and
      // buttons.
      setGridWidth(2);

      addTextArea(Messages.getMessage("ImportIdentitySelectImportTypeView.Title")); //$NON-NLS-1$
      nextRow();

      addSpacer();
      createButtonGroup();

      this.defaultDirectoryButton = addRadioButton(Messages.getMessage("ImportIdentitySelectImportTypeView.ImportDefaultDirectory")); //$NON-NLS-1$
      makeBold(this.defaultDirectoryButton);
      nextRow();
      addTextArea3(Messages.getMessage("ImportIdentitySelectImportTypeView.ImportDefaultDirectoryDescription")); //$NON-NLS-1$
      nextRow();

      this.useDirectlyButton = addRadioButton(Messages.getMessage("ImportIdentitySelectImportTypeView.ImportUseDirectly")); //$NON-NLS-1$
      makeBold(this.useDirectlyButton);
      nextRow();
      addTextArea3(Messages.getMessage("ImportIdentitySelectImportTypeView.ImportUseDirectlyDescription")); //$NON-NLS-1$
      nextRow();

      this.customFileButton = addRadioButton(Messages.getMessage("ImportIdentitySelectImportTypeView.ImportCustomFile")); //$NON-NLS-1$
      makeBold(this.customFileButton);
      nextRow();
      addTextArea3(Messages.getMessage("ImportIdentitySelectImportTypeView.ImportCustomFileDescription")); //$NON-NLS-1$
      nextRow();

      setGridWidth(1);
      // Horizontal expansion is on only while the path field is added, so it takes the spare width
      // and the choose button keeps its preferred size.
      setHorizontalExpand(true);

      this.directoryField = addTextField();
      // validator for parent directory
      this.directoryValidator = new ParentDirectoryValidator(Messages.getMessage("ImportIdentitySelectImportTypeView.Warning.InvalidParentDirectory"));
      this.directoryField.setValidator(addValidator(this.directoryValidator));
      setHorizontalExpand(false);

      nextColumn();
      this.chooseFileButton = createButton(Messages.getMessage("ImportIdentitySelectImportTypeView.ChooseFileButtonText")); //$NON-NLS-1$
      addComponent(this.chooseFileButton);

      setGridWidth(2);

      nextRow();
      addSpacer();
      addMessageArea();
      addComponent(new DualButtonAction(createNextButton(), createCancelButton()), true);

      // The default choice is selected before the listeners exist, so refreshFileControls at the
      // end, not the item listener, brings the file controls in line with it.
      this.defaultDirectoryButton.setSelected(true);
      registerListeners();
      refreshFileControls();
   }

   private void registerListeners() {
      // Item events fire both when this button is selected and when it is deselected, so switching
      // to either other option also disables the file controls.
      this.customFileButton.addItemListener(new ItemListener() {
         public void itemStateChanged(final ItemEvent e) {
            updateFileControls(ImportIdentitySelectImportTypeView.this.customFileButton.isSelected());
         }
      });

      this.chooseFileButton.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e) {
            // The chooser opens at whatever path is in the field; an approved pick overwrites the
            // field with the file's absolute path.
            final JFileChooser fileChooser = new JFileChooser(ImportIdentitySelectImportTypeView.this.directoryField.getText());
            fileChooser.setFileFilter(new KeyStoreFileFilter());
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setDialogTitle(Messages.getMessage("ImportIdentitySelectImportTypeView.ChooseFileDialogTitle")); //$NON-NLS-1$
            fileChooser.setSelectedFile(new File(ImportIdentitySelectImportTypeView.this.identityInfo.getTitle() + ".hin")); //$NON-NLS-1$
            if (fileChooser.showDialog(getComponent(), Messages.getMessage("ImportIdentitySelectImportTypeView.ChooseFileDialogButtonText")) == JFileChooser.APPROVE_OPTION) //$NON-NLS-1$
            {
               ImportIdentitySelectImportTypeView.this.directoryField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
         }
      });
   }

   private void refreshFileControls() {
      updateFileControls(this.customFileButton.isSelected());
   }

   private void updateFileControls(final boolean onFile) {
      if (onFile) {
         this.directoryField.setEnabled(onFile);
      }
      // The check is mandatory only for the custom-file choice, and the field is revalidated at
      // once so its shown state matches the new choice.
      this.directoryValidator.setOptional(!onFile);
      this.directoryField.validateText(false);
      this.directoryField.setEnabled(onFile);
      this.chooseFileButton.setEnabled(onFile);
   }

   private static Font deriveBoldFont(final Font font) {
      if (font.isBold()) {
         return font;
      }
      // OR-ing keeps existing style bits: PLAIN (0) becomes BOLD (1), ITALIC (2) becomes
      // BOLD|ITALIC (3).
      return font.deriveFont(font.getStyle() | Font.BOLD);
   }

   private static void makeBold(final Component component) {
      final Font font = component.getFont();
      final Font boldFont = deriveBoldFont(font);
      // deriveBoldFont returns the same instance for an already bold font, so this identity check
      // skips a needless setFont.
      if (boldFont != font) {
         component.setFont(boldFont);
      }
   }

   /**
    * Returns the type of import selected.
    *
    * @return the type
    */
   public ImportType getImportType() {
      // Buttons are checked in this order; if none is selected an IllegalStateException is thrown.
      if (this.defaultDirectoryButton.isSelected()) {
         return ImportType.IMPORT_DEFAULT_DIRECTORY;
      } else if (this.customFileButton.isSelected()) {
         return ImportType.IMPORT_CUSTOM_FILE;
      } else if (this.useDirectlyButton.isSelected()) {
         return ImportType.IMPORT_USE_DIRECTLY;
      } else {
         throw new IllegalStateException("Unknown import type");
      }
   }

   /**
    * Returns the directory specified by the user.
    *
    * @return the directory
    */
   public String getDirectory() {
      // Returned as typed, even while the field is disabled because another import type is chosen.
      return this.directoryField.getText();
   }
}
