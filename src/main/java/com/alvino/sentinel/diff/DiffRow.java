package com.alvino.sentinel.diff;

/**
 * One row of a diff: the compared column and what was found for it.
 */
class DiffRow {
   Field field;
   int mode;
   String label;
   String description;
   String value;
   String text;

   /**
    * The compared column: its name and its java.sql.Types code.
    */
   static class Field {
      private final String name;
      private final int type;

      Field(String name, int type) {
         this.name = name;
         this.type = type;
      }

      public String getName() {
         return this.name;
      }

      public int getType() {
         return this.type;
      }
   }

   public String getSummary() {
      return this.field.getName() + "=" + this.value;
   }

   public DiffRow copy() {
      DiffRow row = new DiffRow();
      row.field = this.field;
      row.mode = this.mode;
      row.label = this.label;
      row.description = this.description;
      row.value = this.value;
      row.text = this.text;
      return row;
   }
}
