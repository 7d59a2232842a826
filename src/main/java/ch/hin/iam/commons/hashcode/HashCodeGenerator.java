/*
 * Contract for deriving a hash string from two input strings.
 */
package ch.hin.iam.commons.hashcode;

public interface HashCodeGenerator {

   public String generateHash(String username, String password);

}
