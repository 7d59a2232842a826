package ch.hin.cs.client.check;

import ch.hin.cs.client.core.identity.model.Identity;

/**
 * Action that holds an Identity and returns it from getModel.
 */
public class ModelWrapper extends Action
{
   private Identity model;

   public Identity getModel()
   {
      return model;
   }
}
