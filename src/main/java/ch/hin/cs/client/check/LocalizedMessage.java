package ch.hin.cs.client.check;

import ch.hin.cs.client.ui.i18n.Messages;

/**
 * A text given in German and French; getText picks the one of the current language.
 */
public class LocalizedMessage
{
   private String german;
   private String french;

   public void setGerman(String german)
   {
      this.german = german;
   }

   public void setFrench(String french)
   {
      this.french = french;
   }

   /**
    * @return the French text when the language is French, otherwise the German one.
    */
   public String getText()
   {
      return "fr".equals(Messages.getLanguage()) ? french : german;
   }

   @Override
   public String toString()
   {
      return getText();
   }
}
