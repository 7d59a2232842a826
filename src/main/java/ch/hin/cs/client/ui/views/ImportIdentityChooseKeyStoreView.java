package ch.hin.cs.client.ui.views;

public class ImportIdentityChooseKeyStoreView extends KeystoreFileView {
    /**
     * Creates a dialog to choose an identity to import.
     */
    public ImportIdentityChooseKeyStoreView() {
        // Passes this class's simple name as the key prefix; there is no file name to propose.
        super("ImportIdentityChooseKeyStoreView", "");
    }
}
