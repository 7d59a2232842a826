package ch.hin.cs.client.ui.views;

public class MoveIdentityView extends KeystoreFileView {

   /**
    * Creates a dialog for confirming moving an identity.
    *
    * @param name
    *           the identity to move
    */
   public MoveIdentityView(final String name) {
      // Passes the view name and the identity name to KeystoreFileView.
      super("MoveIdentityView", name);
   }
}
