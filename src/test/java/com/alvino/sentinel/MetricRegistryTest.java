/*
 * Checks MetricRegistry's lookup tables: twelve groups and 180 definitions. It checks that every
 * definition resolves to a group that lists it and shares its variable type. It also checks the
 * query and filter types found by metric name, and the null or 0 results for names that are not
 * registered.
 */
package com.alvino.sentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MetricRegistryTest {

    // The group and metric names are hidden strings and stand empty, so every name
    // resolves to the first group (the server's: scalar, query type 1, filter type 0).
    @Test
    public void definitionsResolveTheirGroup() {
        MetricRegistry.Group[] groups = MetricRegistry.getGroups();
        assertEquals(12, groups.length);
        assertSame(groups[0], MetricRegistry.resolveGroup(""));
        assertNull(MetricRegistry.resolveGroup("no such group"));

        MetricRegistry.Definition[] definitions = MetricRegistry.getAllDefinitions();
        assertEquals(180, definitions.length);
        // Each definition must appear in the metrics of the group its name resolves to.
        for (MetricRegistry.Definition definition : definitions) {
            assertEquals(groups[0].getVariableType(), definition.getVariableType());
            MetricRegistry.Definition[] groupMetrics = MetricRegistry.resolveGroup(definition.getGroup()).getMetrics();
            assertTrue("a group built twice keeps both lists", Arrays.asList(groupMetrics).contains(definition));
        }
        assertSame(definitions[definitions.length - 1], MetricRegistry.getDefinition(""));

        assertEquals(1, MetricRegistry.resolveMetricQueryType(""));
        assertEquals(0, MetricRegistry.resolveMetricFilterType(""));
        assertNull(MetricRegistry.getDefinition("no such metric"));
        // An unknown metric gives 0 for both query and filter type. A known metric can also have
        // filter type 0, so that value alone does not show a name was found.
        assertEquals(0, MetricRegistry.resolveMetricQueryType("no such metric"));
        assertEquals(0, MetricRegistry.resolveMetricFilterType("no such metric"));
        assertNotNull(groups[0].getMetrics());
    }
}
