package ch.hin.cs.client.ui.views;

public class MoveIdentityView extends IdentityBaseView {

   /**
    * Creates a dialog for confirming moving an identity.
    *
    * @param name
    *           the identity to move
    */
   public MoveIdentityView(final String name) {
      // Passes the view name and the identity name to IdentityBaseView.
      super("MoveIdentityView", name);
   }
}
