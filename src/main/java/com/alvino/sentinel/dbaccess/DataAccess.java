package com.alvino.sentinel.dbaccess;

/**
 * Access to the data of one side of a diff.
 */
public interface DataAccess {
}
