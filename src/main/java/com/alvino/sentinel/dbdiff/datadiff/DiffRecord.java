/*
 * Describes one unit of a data comparison: source and target tables with their data access, plus a
 * priority, a name and an offset range whose start can be reset.
 */
package com.alvino.sentinel.dbdiff.datadiff;

import com.alvino.sentinel.api.table.TableRef;
import com.alvino.sentinel.dbaccess.DataAccess;

public interface DiffRecord {

   public TableRef getSourceTable();

   public TableRef getTargetTable();

   public DataAccess getSourceAccess();

   public DataAccess getTargetAccess();

   public int getPriority();

   public String getName();

   public long getStartOffset();

   public long getEndOffset();

   public void setStartOffset(long start);

   public void setPriority(int value);

   public void setName(String value);

}
