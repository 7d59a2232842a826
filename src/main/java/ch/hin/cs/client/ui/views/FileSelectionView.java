package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The key store choice for macOS: the file is picked in the system's own file dialog instead of a
 * Swing file chooser.
 */
public class FileSelectionView extends ImportIdentityChooseKeyStoreView {

    @Override
    protected String chooseFile(String currentPath, String defaultName) {
        String title = Messages.getMessage("ImportIdentityChooseKeyStoreView.ChooseFileDialogTitle");
        Window owner = SwingUtilities.getWindowAncestor(getComponent());
        FileDialog dialog;
        if (owner instanceof Dialog) {
            dialog = new FileDialog((Dialog) owner, title, FileDialog.LOAD);
        } else {
            dialog = new FileDialog((Frame) owner, title, FileDialog.LOAD);
        }

        // The dialog opens in the directory of the path in the field and shows only ".hin" files.
        if (currentPath != null && currentPath.length() > 0) {
            dialog.setDirectory(new File(currentPath).getParent());
        }
        dialog.setFilenameFilter(new ExtensionFileFilter());
        dialog.setVisible(true);

        // The modal dialog returns here once closed; no file means it was cancelled.
        if (dialog.getFile() == null) {
            return null;
        }
        return new File(dialog.getDirectory(), dialog.getFile()).getAbsolutePath();
    }
}
