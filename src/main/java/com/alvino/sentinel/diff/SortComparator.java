/*
 * Orders diff rows by a chosen column, either as text or as numbers, in ascending or descending
 * order. compare picks the column value for each row, and for column -11 it puts a prefix from
 * statusText in front of the value; that prefix depends on the field type and the row mode. The
 * prefixes come from a label table filled when the class loads. Objects that are not both rows are
 * compared by their string forms.
 */
package com.alvino.sentinel.diff;

import java.util.Comparator;

class SortComparator implements Comparator {
   boolean numeric = false;
   boolean ascending = true;
   int sortColumn = 0;
   private static String[] labels;

   public SortComparator(int sortColumn, boolean numeric, boolean ascending) {
      this.numeric = numeric;
      this.ascending = ascending;
      this.sortColumn = sortColumn;
   }

   /**
    * This constructor leaves ascending at its field default of true.
    */
   public SortComparator(int sortColumn, boolean numeric) {
      this.numeric = numeric;
      this.sortColumn = sortColumn;
   }

   /**
    * Types 5 and 6 in modes -10 to -12, and types 1, 2, 4 and 12 in mode -10, get an empty prefix.
    * Mode -11 uses labels[1] for types 1 and 12 and labels[0] for type 4. Mode -12 uses labels[2]
    * for types 1 and 12. Every other case is empty.
    */
   private String statusText(DiffRow row) {
      int type = row.field.getType();
      int mode = row.mode;
      if(type == 5 || type == 6) {
         if(mode == -10 || mode == -11 || mode == -12) {
            return "";
         }
      }

      if(mode == -10) {
         if(type == 2 || type == 1 || type == 12 || type == 4) {
            return "";
         }
      }

      if(mode == -11) {
         if(type == 1 || type == 12) {
            return labels[1];
         }

         if(type == 4) {
            return labels[0];
         }
      }

      if(mode == -12) {
         if(type == 1 || type == 12) {
            return labels[2];
         }
      }

      if(mode == -13) {
         return "";
      }

      return "";
   }

   public int compare(Object first, Object second) {
      int result = 0;
      if(first == null && second == null) {
         return 0;
      }

      if(!(first instanceof DiffRow) || !(second instanceof DiffRow)) {
         result = first.toString().compareTo(second.toString());
         if(!this.ascending) {
            result *= -1;
         }

         return result;
      }

      DiffRow row1 = (DiffRow)first;
      DiffRow row2 = (DiffRow)second;
      String value1;
      String value2;
      // Column 0 is the field name, 1 the label, 2 the description and 4 the summary, while -11
      // joins the status prefix to the value; any other column, including 3, uses text.
      if(this.sortColumn == 0) {
         value1 = row1.field.getName();
         value2 = row2.field.getName();
      } else if(this.sortColumn == 1) {
         value1 = row1.label;
         value2 = row2.label;
      } else if(this.sortColumn == 2) {
         value1 = row1.description;
         value2 = row2.description;
      } else if(this.sortColumn == 4) {
         value1 = row1.getSummary();
         value2 = row2.getSummary();
      } else if(this.sortColumn == -11) {
         value1 = this.statusText(row1) + row1.value;
         value2 = this.statusText(row2) + row2.value;
      } else {
         value1 = row1.text;
         value2 = row2.text;
      }

      if(!this.numeric) {
         result = value1.compareTo(value2);
      } else {
         // If either value fails to parse, the pair falls back to string order. For example, "10"
         // against "9" gives 1 as numbers but -1 as strings. A NaN leaves result at 0, because
         // none of the three tests hold.
         try {
            double number1 = Double.parseDouble(value1);
            double number2 = Double.parseDouble(value2);
            if(number1 > number2) {
               result = 1;
            }

            if(number1 == number2) {
               result = 0;
            }

            if(number1 < number2) {
               result = -1;
            }
         } catch (Exception ex) {
            result = value1.compareTo(value2);
         }
      }

      // Negation comes last so that the numeric and the string paths are both reversed in the same
      // way.
      if(!this.ascending) {
         result *= -1;
      }

      return result;
   }

   public boolean equals(Object other) {
      return other instanceof SortComparator;
   }

   static {
      // XOR-decodes each label with a five-value key
      String[] encoded = new String[]{"", "", ""};
      String[] decoded = new String[3];
      for(int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
            case 0:
               key = 11;
               break;
            case 1:
               key = 35;
               break;
            case 2:
               key = 56;
               break;
            case 3:
               key = 107;
               break;
            default:
               key = 75;
            }
            chars[i] = (char)(chars[i] ^ key);
         }

         decoded[index] = (new String(chars)).intern();
      }

      labels = decoded;
   }
}
