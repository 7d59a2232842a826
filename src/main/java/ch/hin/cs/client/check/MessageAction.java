package ch.hin.cs.client.check;

/**
 * Something the user can do about a message; the UI picks the command by the action's class.
 */
public class MessageAction
{
   private String label;

   public MessageAction()
   {
   }

   public MessageAction(String label)
   {
      this.label = label;
   }

   public String getLabel()
   {
      return label;
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName() + "[" + label + "]";
   }
}
