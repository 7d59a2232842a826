package ch.hin.cs.client.ui.views;

public class ImportIdentityChooseKeyStoreView extends NamedView {
    /**
     * Creates a dialog to choose an identity to import.
     */
    public ImportIdentityChooseKeyStoreView() {
        // Passes this class's simple name as the view name.
        super("ImportIdentityChooseKeyStoreView");
    }
}
