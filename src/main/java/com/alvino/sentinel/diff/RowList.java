/*
 * Collects rows for a DiffContext, reports when the group is complete for its mode, and hands out
 * a relabelled copy of the first row.
 */
package com.alvino.sentinel.diff;

import java.util.Vector;

class RowList {
   int mode;
   Vector items;
   private final DiffContext parent;
   private static String text;

   RowList(DiffContext parent) {
      this.parent = parent;
      this.items = new Vector(7);
   }

   /**
    * The group is complete only with exactly three rows in mode -12 or exactly seven rows in mode
    * -10; any other mode or count is not ready.
    */
   public boolean isReady() {
      if(this.mode == -12 && this.items.size() == 3) {
         return true;
      }

      if(this.mode == -10 && this.items.size() == 7) {
         return true;
      }

      return false;
   }

   public DiffRow copyFirst() {
      // The list must hold at least one row, because Vector.elementAt throws on an empty list; the
      // copy then takes the shared label and this list's mode.
      DiffRow row = ((DiffRow)this.items.elementAt(0)).copy();
      row.label = text;
      row.mode = this.mode;
      return row;
   }

   static {
      // XOR-decodes the label text with a five-value key
      char[] chars = "".toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
         case 0:
            key = 66;
            break;
         case 1:
            key = 82;
            break;
         case 2:
            key = 78;
            break;
         case 3:
            key = 10;
            break;
         default:
            key = 82;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      text = (new String(chars)).intern();
   }
}
