/*
 * Message action carrying an Identity next to its label, returned unchanged by getModel.
 */
package ch.hin.cs.client.check;

import ch.hin.cs.client.core.identity.model.Identity;

public class ModelWrapper extends MessageAction
{
   private Identity model;

   public ModelWrapper(String label, Identity model)
   {
      super(label);
      this.model = model;
   }

   public Identity getModel()
   {
      return model;
   }
}
