/*
 * Defines an exception whose message is a single static string, built once when the class loads.
 */
package com.alvino.sentinel.diff;

class DiffException extends Exception {
   private static String message;

   /**
    * Every instance returns the same shared text, because message is static and is assigned only
    * in the class initializer.
    */
   public String getMessage() {
      return message;
   }

   static {
      // XOR-decodes the message text with a five-value key
      char[] chars = "".toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
         case 0:
            key = 36;
            break;
         case 1:
            key = 11;
            break;
         case 2:
            key = 35;
            break;
         case 3:
            key = 23;
            break;
         default:
            key = 14;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      message = (new String(chars)).intern();
   }
}
