/*
 * Builds comparable keys for ordering names. Each Key compares its own name with another Key's,
 * either as case-insensitive text or in natural order, where runs of digits compare by numeric
 * value. Descending keys flip the sign of the result. The factory holds no state and passes its
 * three arguments straight to the key.
 */
package com.alvino.sentinel.diff;

/**
 * Makes the sort keys by which names are ordered.
 */
class SortKeyFactory {

   /**
    * A name's sort key: without case, runs of digits by number when numeric,
    * reversed when not ascending.
    */
   static class Key implements Comparable {
      private final String name;
      private final boolean ascending;
      private final boolean numeric;

      Key(String name, boolean ascending, boolean numeric) {
         this.name = name;
         this.ascending = ascending;
         this.numeric = numeric;
      }

      /**
       * Only the receiver's ascending and numeric flags are used; the other key's flags play no
       * part. An argument that is not a Key throws ClassCastException.
       */
      public int compareTo(Object other) {
         String otherName = ((Key)other).name;
         int result = this.numeric ? compareNumeric(this.name, otherName) : this.name.compareToIgnoreCase(otherName);
         return this.ascending ? result : -result;
      }

      /**
       * Walks both strings in step. Where both hold a digit, the whole digit runs are compared as
       * numbers: a longer run is larger, and runs of equal length compare as text, so runs of any
       * length never overflow. Other characters compare lower-cased. Example: "t9" against "t10":
       * the 't' characters match, then run "9" (length 1) meets run "10" (length 2), so the result
       * is negative.
       */
      private static int compareNumeric(String first, String second) {
         int i = 0;
         int j = 0;
         while(i < first.length() && j < second.length()) {
            char c1 = first.charAt(i);
            char c2 = second.charAt(j);
            if(Character.isDigit(c1) && Character.isDigit(c2)) {
               int end1 = digitsEnd(first, i);
               int end2 = digitsEnd(second, j);
               // The lookahead strips leading zeros but keeps the last digit, so "007" becomes "7"
               // and "000" becomes "0".
               String digits1 = first.substring(i, end1).replaceFirst("^0+(?=.)", "");
               String digits2 = second.substring(j, end2).replaceFirst("^0+(?=.)", "");
               int result = digits1.length() != digits2.length() ? digits1.length() - digits2.length() : digits1.compareTo(digits2);
               if(result != 0) {
                  return result;
               }
               i = end1;
               j = end2;
            } else {
               int result = Character.toLowerCase(c1) - Character.toLowerCase(c2);
               if(result != 0) {
                  return result;
               }
               i++;
               j++;
            }
         }
         // When one string runs out, the one with more characters left sorts later. Equal
         // remainders give 0, so "Tab007" and "tab7" compare as equal.
         return (first.length() - i) - (second.length() - j);
      }

      private static int digitsEnd(String text, int start) {
         int end = start;
         while(end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
         }
         return end;
      }
   }

   public Key createKey(String name, boolean ascending, boolean numeric) {
      return new Key(name, ascending, numeric);
   }
}
