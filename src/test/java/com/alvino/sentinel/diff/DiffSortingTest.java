/*
 * Tests diff ordering and row lists. SortComparator sorts DiffRows by a chosen column, as text or
 * as numbers, in either direction. KeyComparator orders TableRefs or strings by SortKeyFactory
 * keys. RowList reports whether it is ready and copies its first row.
 */
package com.alvino.sentinel.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alvino.sentinel.api.table.TableRef;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DiffSortingTest {

    /**
     * Sets every field directly, since DiffRow has no constructor that takes them.
     */
    private static DiffRow row(String name, int type, int mode, String label, String description, String value, String text) {
        DiffRow row = new DiffRow();
        row.field = new DiffRow.Field(name, type);
        row.mode = mode;
        row.label = label;
        row.description = description;
        row.value = value;
        row.text = text;
        return row;
    }

    /**
     * A and B are built to disagree column by column. As text, A's description "10" precedes B's
     * "9", but as numbers it follows. As numbers, A's value 2 precedes B's 10.
     */
    private static final DiffRow A = row("b", Types.CHAR, -11, "y", "10", "2", "z");
    private static final DiffRow B = row("a", Types.INTEGER, -10, "x", "9", "10", "w");

    /**
     * Sorts a fresh list that starts with A and returns whichever row ends first. List.sort is
     * stable, so a comparison of 0 leaves A first.
     */
    private static DiffRow first(int column, boolean numeric, boolean ascending) {
        List<Object> rows = new ArrayList<>(Arrays.asList(A, B));
        rows.sort(new SortComparator(column, numeric, ascending));
        return (DiffRow) rows.get(0);
    }

    // The status labels are hidden strings and stand empty, so column -11 sorts by value alone.
    @Test
    public void sortComparatorOrdersByEachColumn() {
        assertEquals(B, first(0, false, true));    // field name
        assertEquals(B, first(1, false, true));    // label
        assertEquals(A, first(2, false, true));    // description as text: "10" < "9"
        assertEquals(B, first(2, true, true));     // description as number: 9 < 10
        assertEquals(A, first(2, true, false));    // descending
        assertEquals(B, first(4, false, true));    // summary "a=10" < "b=2"
        assertEquals(A, first(-11, true, true));   // value as number: 2 < 10
        assertEquals(B, first(3, false, true));    // text
        assertEquals(B, first(0, true, true));     // not numbers: compared as text
        // With null rows the two-argument constructor's comparator gives 0 rather than an
        // exception.
        assertEquals(0, new SortComparator(0, false).compare(null, null));
    }

    @Test
    public void keyComparatorOrdersTablesByName() {
        TableRef t9 = new TableRef("T9");
        TableRef t10 = new TableRef("t10");
        SortKeyFactory keys = new SortKeyFactory();
        // Arguments are factory, ascending, numeric. As numbers "T9" precedes "t10", and
        // descending flips that. As text "T9" comes after "t10" because '9' is greater than '1'.
        assertTrue(new KeyComparator(keys, true, true).compare(t9, t10) < 0);
        assertTrue(new KeyComparator(keys, false, true).compare(t9, t10) > 0);
        assertTrue(new KeyComparator(keys, true, false).compare(t9, t10) > 0);
        assertEquals(0, new KeyComparator(keys, true, true).compare(new TableRef("Tab007"), new TableRef("tab7")));
        // Plain strings are ordered as well as TableRefs.
        assertTrue(new KeyComparator(keys, true, true).compare("a", "b") < 0);
    }

    // The label that copyFirst gives is a hidden string and stands empty.
    @Test
    public void rowListIsReadyWithItsRowsAndCopiesTheFirst() {
        // Readiness depends on mode and row count. With mode -12, two rows are not ready but three
        // are. Mode -10 is not ready even with three rows.
        RowList list = new RowList(new DiffContext());
        list.mode = -12;
        list.items.addAll(Arrays.asList(A, B));
        assertFalse(list.isReady());
        list.items.add(B);
        assertTrue(list.isReady());
        list.mode = -10;
        assertFalse(list.isReady());

        // The copy is a new row built from A: it takes a label of its own and the list's mode -10
        // in place of A's -11, and A itself stays unchanged.
        DiffRow copy = list.copyFirst();
        assertNotSame(A, copy);
        assertEquals("", copy.label);
        assertEquals(-10, copy.mode);
        assertEquals(A.value, copy.value);
        assertEquals("y", A.label);
    }
}
