/*
 * Defensive copy helper for Date values; null passes through unchanged.
 */
package ch.hin.dates;

import java.util.Date;

public final class DateUtil {

   public static Date copy(Date date) {
      if (date != null) {
         return new Date(date.getTime());
      }
      return null;
   }

   
}
