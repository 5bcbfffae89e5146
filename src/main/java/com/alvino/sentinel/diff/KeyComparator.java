/*
 * Orders table references by keys built from their names through a SortKeyFactory, and orders any
 * other pair of objects by their string forms.
 */
package com.alvino.sentinel.diff;

import com.alvino.sentinel.api.table.TableRef;
import java.util.Comparator;

class KeyComparator implements Comparator {
   private final SortKeyFactory normalizer;
   boolean numeric;
   boolean ascending;

   public KeyComparator(SortKeyFactory normalizer, boolean numeric, boolean ascending) {
      this.normalizer = normalizer;
      this.numeric = numeric;
      this.ascending = ascending;
   }

   public int compare(Object first, Object second) {
      if(first == null && second == null) {
         return 0;
      }

      // For two tables, both keys are built with the same ascending and numeric flags, so
      // direction and numeric handling come from the factory's keys rather than from this method.
      if(first instanceof TableRef && second instanceof TableRef) {
         TableRef table1 = (TableRef)first;
         TableRef table2 = (TableRef)second;
         return this.normalizer.createKey(table1.getName(), this.ascending, this.numeric).compareTo(this.normalizer.createKey(table2.getName(), this.ascending, this.numeric));
      }

      return first.toString().compareTo(second.toString());
   }

   public boolean equals(Object other) {
      return other instanceof KeyComparator;
   }
}
