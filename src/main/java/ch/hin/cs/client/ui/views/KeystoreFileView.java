/*
 * Collects a keystore file path and a passphrase, then offers OK and cancel. The file field
 * carries a parent-directory validator, and its text is set either by typing or through a file
 * chooser opened by the button. Every text is looked up under the key prefix given to the
 * constructor. Callers read the result with getFileName and getPassphrase. When a check fails,
 * they call showWrongPassphrase or showEmptyPassphrase, which show a message and move focus back
 * to the passphrase.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.ui.validation.ParentDirectoryValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;

public abstract class KeystoreFileView extends GridBagPanel {
    private ValidatedTextField fileField;
    private JButton chooseButton;
    private JPasswordField passphraseField;
    private String defaultFileName;
    private String keyPrefix;

    public KeystoreFileView(String keyPrefix, String fileBase) {
        this.keyPrefix = keyPrefix;
        // For example, a fileBase of "key" gives "key.hin", and this name is preselected each time
        // the chooser opens.
        this.defaultFileName = fileBase + ".hin";

        setGridWidth(2);
        addTextArea(translate("Title"));

        nextRow();
        addSpacer();
        addLabel(translate("ChooseFile", fileBase));

        nextRow();
        setGridWidth(1);
        setHorizontalExpand(true);
        fileField = addTextField();
        // The validator is both registered with the panel and attached to the field. Its warning
        // text comes from the same key prefix.
        fileField.setValidator(addValidator(new ParentDirectoryValidator(translate("Warning.InvalidParentDirectory"))));
        setHorizontalExpand(false);

        nextColumn();
        chooseButton = createButton(translate("ChooseFileButtonText"));
        addComponent(chooseButton);

        setGridWidth(2);
        nextRow();
        addSpacer();
        addLabel(translate("Passphrase", fileBase));

        nextRow();
        passphraseField = addPasswordField("keystore.passphrase");

        nextRow();
        addSpacer();
        addMessageArea();

        addComponent(new DualButtonAction(createOkButton(), createCancelButton()), true);

        // Focus starts on the choose button, not on the text field.
        setFocusComponent(chooseButton);
        addChooseListener();
        disableFileField();
    }

    public String getFileName() {
        return fileField.getText();
    }

    /**
     * The password comes back as a char array, not a String, so the caller can clear it after use.
     */
    public char[] getPassphrase() {
        return passphraseField.getPassword();
    }

    /**
     * A wrong passphrase clears the field before the message is shown. The empty case below has
     * nothing to clear, so it only refocuses the field and shows its message.
     */
    public void showWrongPassphrase() {
        passphraseField.setText("");
        setFocusComponent(passphraseField);
        setMessage(translate("ErrorWrongPassphrase"));
    }

    public void showEmptyPassphrase() {
        setFocusComponent(passphraseField);
        setMessage(translate("ErrorEmptyPassphrase"));
    }

    /**
     * Builds the key as prefix, dot and id; for example, prefix "Export" with id "Title" looks up
     * "Export.Title". Any parameters are passed on to the formatter, as in ChooseFile, which
     * receives fileBase.
     */
    private String translate(String id, Object... parameters) {
        return Messages.formatMessage(keyPrefix + "." + id, parameters);
    }

    private void disableFileField() {
        fileField.validateText(false);
    }

    private void addChooseListener() {
        chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The field is changed only on approve; cancel leaves it as it was.
                String path = chooseFile(fileField.getText(), defaultFileName);
                // On cancel, chooseFile returns null and the field keeps its previous text.
                if (path != null) {
                    fileField.setText(path);
                }
            }
        });
    }

    /**
     * The chooser starts at the given path and preselects the default name.
     *
     * @return the chosen absolute path, or null on cancel
     */
    protected String chooseFile(String currentPath, String defaultName) {
        // Opens at the current field text and lists only files that KeyStoreFileFilter accepts.
        JFileChooser chooser = new JFileChooser(currentPath);
        chooser.setFileFilter(new KeyStoreFileFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(translate("ChooseFileDialogTitle"));
        // The default name is relative, so the chooser proposes it inside the directory it is
        // showing.
        chooser.setSelectedFile(new File(defaultName));

        int result = chooser.showDialog(getComponent(), translate("ChooseFileDialogButtonText"));
        if (result == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }
}
