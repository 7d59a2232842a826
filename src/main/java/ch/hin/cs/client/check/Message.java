package ch.hin.cs.client.check;

/**
 * A result of a check: level, text and an optional action.
 */
public class Message
{
   private MessageLevel level;
   private String text;
   private MessageAction action;

   public Message(MessageLevel level, String text)
   {
      this(level, text, null);
   }

   public Message(MessageLevel level, String text, MessageAction action)
   {
      this.level = level;
      this.text = text;
      this.action = action;
   }

   public MessageLevel getLevel()
   {
      return level;
   }

   public String getText()
   {
      return text;
   }

   public MessageAction getAction()
   {
      return action;
   }

   @Override
   public String toString()
   {
      return level + ": " + text + (action != null ? " (" + action + ")" : "");
   }
}
