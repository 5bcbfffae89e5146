package com.alvino.sentinel.api.table;

/**
 * A reference to a table, made from its name.
 */
public class TableRef {
   private final String name;

   public TableRef(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }
}
