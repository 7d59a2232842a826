/*
 * Hashes two strings as Base64 of SHA-256 over the first string's bytes followed by the second's;
 * main runs it from the command line and logs the result.
 */
package ch.hin.iam.commons.hashcode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class Sha256HashCodeGenerator implements HashCodeGenerator {

   private static final Logger log = Logger.getLogger(Sha256HashCodeGenerator.class);

   @Override
   public String generateHash(String data, String salt) {
      // sha256Digest takes salt first but hashes content first, so the digest covers data then
      // salt; a null argument throws NullPointerException.
      byte[] digest = sha256Digest(salt.getBytes(), data.getBytes());
      // A 32-byte digest always encodes to 44 Base64 characters.
      return new String(Base64.encodeBase64(digest));
   }

   /**
    * Computes the SHA-256 digest of content followed by salt.
    */
   private static byte[] sha256Digest(final byte[] salt, final byte[] content) {
      try {
         MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
         sha256.update(content);
         return sha256.digest(salt);
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException("Failed to generate hash : " + e.getMessage());
      }
   }

   public static void main(String[] args) {
      if (args.length != 2) {
         log.info("Usage: Sha256HashCodeGenerator username password");
      } else {
         String username = args[0];
         String password = args[1];

         // username acts as data, password as salt.
         String hash = new Sha256HashCodeGenerator().generateHash(username, password);
         log.info(username + " -> " + hash);
      }
   }

}
