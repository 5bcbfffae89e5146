/*
 * Holds a fixed table of metric groups and per-group metric lists, and on first demand merges them
 * into one flat array of Definition objects plus an index by name. Each Group carries a variable
 * type, a query type and a default filter type; buildDefinitions copies the group's name and
 * variable type onto each of its metrics and also stores the built list back on the Group.
 * ensureLoaded does this once under the class lock, and getAllDefinitions, getGroups and
 * getDefinition call it before answering. A metric's query or filter type is found by going from
 * its name to its Definition, then from the stored group name back to its Group. All names and
 * descriptions are produced by decodeString(decodeChars(...)) during static initialization, so the
 * groups array, which assigns the group-name constants, must stay above the metric arrays that
 * reuse those constants.
 */
package com.alvino.sentinel;

import java.util.Arrays;
import java.util.HashMap;

/** 
 * <pre>
 * Central registry of all metric names, descriptions, and group hierarchy.
 *
 * Groups define variable type (SCALAR, ARRAY, HASH), query type, filter type,
 * and name/description. MetricDef entries are the master lists of metric
 * names, descriptions and sample values, one list per group.
 *
 * Definitions (with resolved group and variable type) are built lazily when
 * first needed.
 * </pre>
 */
public class MetricRegistry
{

    public static int guardFlag;

    /** Scalar variable type constant */
    public static final int SCALAR = 0;

    /** Array variable type constant */
    public static final int ARRAY  = 1;

    /** Hash variable type constant */
    public static final int HASH   = 2;

    /**
     * Blank final with no initializer here: it is assigned inside the groups array initializer, so
     * it holds the very string that the server Group stores as its name and that serverMetrics
     * reuses as one of its metric names.
     */
    public static final String METRIC_GROUP_SERVER;

    public static final String METRIC_GROUP_SESSION;

    public static final String METRIC_GROUP_VP;

    public static final String METRIC_GROUP_CAPTURE;

    public static final String METRIC_GROUP_TABLE;

    public static final String METRIC_GROUP_CHUNK;

    public static final String METRIC_GROUP_SPACE;

    public static final String METRIC_GROUP_LOG;

    public static final String METRIC_GROUP_OS;

    public static final String METRIC_GROUP_OS_DISK;

    public static final String METRIC_GROUP_OS_CPU;

    /**
     * Like the other group-name constants, this is set as a side effect of building the groups
     * array and reads as null to any static initializer placed above that array.
     */
    public static final String METRIC_GROUP_OS_VOLUME;

    /**
     * Metric group definition with variable type, query type, filter type,
     * and lazy-loaded metric definitions.
     */
    public static class Group
    {
        /**
         * Matched case-insensitively by resolveGroup and copied unchanged onto every Definition
         * built for this group.
         */
        private String groupName;
        private String groupDescription;
        /**
         * One of SCALAR, ARRAY or HASH; buildDefinitions reads it once per build and gives it to
         * every Definition of the group.
         */
        private int    variableType;
        /**
         * Null until ensureLoaded has run buildDefinitions for this group; afterwards it holds
         * every metric built for the group, in build order, including those from a second build.
         */
        private Definition[] metrics;
        /**
         * Reported for a metric by resolveMetricQueryType, which reaches this Group through the
         * metric's stored group name.
         */
        private int queryType;
        /**
         * Reported for a metric by resolveMetricFilterType; several groups use 0 here, the same
         * value that method returns for an unknown metric.
         */
        private int defaultFilterType;

        /**
         * Metrics are not passed in; they arrive later through setMetrics, so a freshly built
         * Group answers null from getMetrics.
         */
        public Group(int variableType, int queryType, int defaultFilterType, String groupName, String groupDescription)
        {
            this.variableType = variableType;
            this.groupName = groupName;
            this.groupDescription = groupDescription;
            this.queryType = queryType;
            this.defaultFilterType = defaultFilterType;
        }

        public String getGroupName()
        {
            return groupName;
        }

        public String getGroupDescription()
        {
            return groupDescription;
        }

        public int getVariableType()
        {
            return variableType;
        }
        
        public int getQueryType() {
            return queryType;
        }

        public int getDefaultFilterType()
        {
            return defaultFilterType;
        }

        /**
         * Set the metrics for this group. Called during lazy loading.
         */
        void setMetrics(Definition[] metrics)
        {
            // Replaces the stored reference outright; appending to an earlier list is done by
            // buildDefinitions before it calls this.
            this.metrics = metrics;
        }

        /**
         * Get the metrics for this group.
         */
        public Definition[] getMetrics()
        {
            // Callers receive the stored array itself, so writing into it changes what every later
            // caller of this method sees.
            return metrics;
        }

        @Override
        public String toString()
        {
            // Printing a Group shows its description rather than the name that resolveGroup
            // matches on.
            return groupDescription;
        }
    }

    /**
     * Metric definition with variable type and group.
     */
    public static class Definition
    {
        /**
         * Used as the key in definitionsByName, where a later Definition with an equal name
         * replaces an earlier one.
         */
        private String name;
        /**
         * Group name exactly as passed to buildDefinitions; the resolve methods turn it back into
         * a Group with a case-insensitive scan.
         */
        private String group;
        private String description;
        /**
         * Copied from the owning Group at build time, so it does not follow later changes to that
         * Group.
         */
        private int    variableType;
        /**
         * Null for metrics declared with the two-argument MetricDef constructor.
         */
        private String sampleValue;

        /**
         * The argument order is name, group, type, description, sample, which differs from
         * MetricDef's name, description, sample order.
         */
        public Definition(String name, String group, int variableType, String description, String sampleValue)
        {
            this.name = name;
            this.group = group;
            this.description = description;
            this.variableType = variableType;
            this.sampleValue = sampleValue;
        }

        public String getName()
        {
            return name;
        }

        public String getGroup()
        {
            return group;
        }

        public int getVariableType()
        {
            return variableType;
        }

        public String getDescription()
        {
            return description;
        }

        @Override
        public String toString()
        {
            // Printing a Definition shows only its name, without the group.
            return name;
        }

        public String getSampleValue()
        {
            return sampleValue;
        }
    }

    /**
     * Inner record for master metric entries (name, description, optional sample value).
     */
    private static class MetricDef
    {
        private String name;
        private String description;
        /**
         * Left null by the two-argument constructor; buildDefinitions passes that null on
         * unchanged to the Definition.
         */
        private String sampleValue;

        /**
         * Used by the capture and OS group lists and by the first entry of the chunk and space
         * lists, all of which end up with a null sample value.
         */
        public MetricDef(String name, String description)
        {
            this.name = name;
            this.description = description;
        }
        
        public MetricDef(String name, String description, String sampleValue)
        {
            this.name = name;
            this.description = description;
            this.sampleValue = sampleValue;
        }

        public String getName()        { return name; }
        public String getDescription() { return description; }
        public String getSampleValue() { return sampleValue; }
    }

    /**
     * Returns the shared cached array, not a copy; its order follows the sequence of
     * buildDefinitions calls in ensureLoaded, one group after another.
     */
    public static Definition[] getAllDefinitions()
    {
        ensureLoaded();
        return definitions;
    }

    // =================================================================
    // Lazy loading
    // =================================================================

    private static synchronized void ensureLoaded()
    {
        // Tested under the class lock, so concurrent first callers build only once, and every
        // later call sees a non-null array and returns at once.
        if ( definitions == null )
        {
            // Build definitions for each group
            java.util.ArrayList<Definition> allDefs = new java.util.ArrayList<>();

            // Each call both returns the group's Definitions and stores them on the Group, so this
            // sequence also fills every listed Group's metrics; its order decides which Definition
            // wins in the name index when two names are equal.
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_SERVER,   serverMetrics)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_SESSION,  SESSION_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_VP,       VP_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_CAPTURE,  captureMetrics)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_LOG,      LOG_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_TABLE,    TABLE_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_SPACE,    SPACE_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_CHUNK,    CHUNK_METRICS)));
            // The OS group is built twice, first from OS_METRICS and then from osGroupMetrics; the
            // second build appends to the first, so that Group ends with 18 + 5 = 23 metrics while
            // this flat list receives each of them once.
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_OS,       OS_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_OS,       osGroupMetrics)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_OS_CPU,   OS_CPU_METRICS)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_OS_DISK,  osDiskMetrics)));
            allDefs.addAll(Arrays.asList(buildDefinitions(METRIC_GROUP_OS_VOLUME, osVolumeMetrics)));

            // Assigned before the name index is built, which is harmless only because every reader
            // goes through this synchronized method first and so waits for it to finish.
            definitions = allDefs.toArray(new Definition[allDefs.size()]);

            // Build by-name index
            definitionsByName = new HashMap<>();
            for ( var def : definitions )
            {
                // A repeated name overwrites the earlier entry, so the Definition built last for
                // that name is the one getDefinition returns.
                definitionsByName.put(def.getName(), def);
            }
        }
    }

    // =================================================================
    // Group resolution
    // =================================================================

    public static Group resolveGroup(String groupName)
    {
        // Linear scan in array order that does not call ensureLoaded, which lets buildDefinitions
        // use it during loading; if called before any load, the Group it returns still has null
        // metrics.
        for ( Group group : groups )
        {
            // Case-insensitive, and a null groupName never matches because equalsIgnoreCase
            // returns false for null.
            if ( group.getGroupName().equalsIgnoreCase(groupName) )
            {
                return group;
            }
        }
        // Unmatched names, null included, give null; the two resolve methods below turn that into
        // 0.
        return null;
    }

    /**
     * Forces loading first, so each group passed to buildDefinitions has its metrics set before
     * callers read them.
     */
    public static Group[] getGroups()
    {
        ensureLoaded();
        // The shared static array, not a copy; replacing one of its entries would change what
        // resolveGroup finds.
        return groups;
    }

    /**
     * Build Definition array from MetricDef entries, assigning group and variable type;
     * a group built twice keeps the metrics of both.
     */
    private static Definition[] buildDefinitions(String groupName, MetricDef[] defs)
    {
        Definition[] result = new Definition[defs.length];
        // groupName must name an entry of groups, because the result is used without a null check
        // on the next line.
        Group group = resolveGroup(groupName);
        int variableType = group.getVariableType();
        int i = 0;
        for ( var def : defs )
        {
            // Each Definition takes the group's name and variable type, so one group's metrics
            // always share a single variable type.
            result[i++] = new Definition(def.getName(), groupName, variableType, def.getDescription(), def.getSampleValue());
        }
        // Merging with an earlier list lets a group be built from several arrays: for OS the first
        // call finds null and stores 18 metrics, the second finds those 18 and stores 18 + 5 = 23.
        Definition[] previous = group.getMetrics();
        group.setMetrics(previous == null ? result : java.util.stream.Stream.concat(Arrays.stream(previous), Arrays.stream(result)).toArray(Definition[]::new));
        // Returns only this call's Definitions, not the merged list, so ensureLoaded's flat array
        // holds each metric once even for a group built twice.
        return result;
    }

    // =================================================================
    // Lookup methods
    // =================================================================

    public static Definition getDefinition(String metricName)
    {
        // Exact, case-sensitive lookup, unlike the case-insensitive group match; an unknown or
        // null name gives null.
        ensureLoaded();
        return definitionsByName.get(metricName);
    }

    /**
     * No group declares query type 0, so a result of 0 only comes from the two fallbacks below: an
     * unknown metric name or a stored group name that no longer resolves.
     */
    public static int resolveMetricQueryType(String metricName) {
    	var metricDef = getDefinition(metricName);
		if( metricDef==null) return 0;
		// The stored group name came from the same groups array, so it normally resolves; the null
		// check covers a Group changed or removed after loading.
		var metricGroup = resolveGroup(metricDef.getGroup());
		if( metricGroup==null) return 0;
		return metricGroup.getQueryType();
	}
    
    /**
     * Unlike the query type, 0 is also a real default filter type for the server, capture and OS
     * groups, so callers cannot tell those metrics from an unknown name by the result alone.
     */
    public static int resolveMetricFilterType(String metricName) {
    	var metricDef = getDefinition(metricName);
		if( metricDef==null) return 0;
		var metricGroup = resolveGroup(metricDef.getGroup());
		if( metricGroup==null) return 0;
		return metricGroup.getDefaultFilterType();
	}

    // =================================================================
    // Static data: Groups
    // =================================================================

    // variable type, query type, default filter type, name, description
    private static final Group[] groups =
    {
        new Group(MetricRegistry.SCALAR, 1, 0, METRIC_GROUP_SERVER  =decodeString(decodeChars("")),         decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   5, 1, METRIC_GROUP_SESSION =decodeString(decodeChars("")),    decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   14, 23, METRIC_GROUP_VP      =decodeString(decodeChars("")),          decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   7, 0, METRIC_GROUP_CAPTURE=decodeString(decodeChars("")),     decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   2, 5, METRIC_GROUP_TABLE =decodeString(decodeChars("")),       decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   4, 4, METRIC_GROUP_CHUNK  =decodeString(decodeChars("")),        decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   3, 6, METRIC_GROUP_SPACE =decodeString(decodeChars("")),        decodeString(decodeChars(""))),
        new Group(MetricRegistry.SCALAR, 15, 24, METRIC_GROUP_LOG   =decodeString(decodeChars("")),            decodeString(decodeChars(""))),
        new Group(MetricRegistry.SCALAR, 8, 0, METRIC_GROUP_OS    =decodeString(decodeChars("")),            decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   10, 21, METRIC_GROUP_OS_DISK   =decodeString(decodeChars("")),   decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   9, 20, METRIC_GROUP_OS_CPU    =decodeString(decodeChars("")),   decodeString(decodeChars(""))),
        new Group(MetricRegistry.HASH,   11, 22, METRIC_GROUP_OS_VOLUME =decodeString(decodeChars("")), decodeString(decodeChars(""))),
    };

    // =================================================================
    // Master metric definitions (name, description, sample value)
    // =================================================================

    private static final MetricDef[] serverMetrics =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(METRIC_GROUP_SERVER,             decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
    };

    /**
     * Public array; its entries reach callers only after ensureLoaded copies their fields into
     * Definitions, so editing it after loading changes nothing already built.
     */
    public static final MetricDef[] SESSION_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * The log group's only metric, and like the server and OS lists it belongs to a SCALAR group.
     */
    public static final MetricDef[] LOG_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
    };

    /**
     * Four metrics for a HASH group; the order of these entries is the order they take in the
     * group's metrics and in the flat list.
     */
    public static final MetricDef[] VP_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * Built after the log group and before space and chunk, following the addAll sequence in
     * ensureLoaded rather than the declaration order here.
     */
    public static final MetricDef[] TABLE_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * The first entry uses the two-argument constructor, so its Definition has a null sample value
     * while the others carry one.
     */
    public static final MetricDef[] CHUNK_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * As with the chunk list, the first entry has no sample value and its Definition reports null.
     */
    public static final MetricDef[] SPACE_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * Eighteen entries that form the first part of the OS group; osGroupMetrics is appended after
     * them.
     */
    public static final MetricDef[] OS_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
    };

    /**
     * Three metrics for the CPU group, which is built before the disk and volume groups.
     */
    public static final MetricDef[] OS_CPU_METRICS =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * Seven metrics for the disk group; being private, it is reachable only through the
     * Definitions built from it.
     */
    private static final MetricDef[] osDiskMetrics =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), ""),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * Five metrics for the volume group, the last one built by ensureLoaded.
     */
    private static final MetricDef[] osVolumeMetrics =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")),  decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")),  decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")),  decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")),  decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")),  decodeString(decodeChars(""))),
    };

    /**
     * All five entries use the two-argument constructor and so have null sample values;
     * buildDefinitions appends them to the OS group after OS_METRICS.
     */
    private static final MetricDef[] osGroupMetrics =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    /**
     * All nine entries lack a sample value, so every capture Definition reports null from
     * getSampleValue.
     */
    private static final MetricDef[] captureMetrics =
    {
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new MetricDef(decodeString(decodeChars("")), decodeString(decodeChars("")))
    };

    // Lazy-loaded caches
    private static Definition[] definitions;
    /**
     * Has no initializer and stays null until ensureLoaded builds it right after the definitions
     * array; since neither cache has an initializer, declaring them below the data arrays does not
     * affect static initialization order.
     */
    private static HashMap<String, Definition> definitionsByName;

	// Single-character strings get an extra XOR on their first character
	private static char[] decodeChars( String str ){ 
		// toCharArray returns a fresh array, so decodeString can XOR it in place without touching
		// the argument.
		char[] acData = str.toCharArray();
		// Only a one-character input gets this extra XOR; at position 0 decodeString then XORs the
		// same character again with its own key, so both keys apply to it.
		if( acData.length==1 )
			acData[0] ^= 0x59;
		return acData;
	}
	
	// XORs each character with a key that repeats every five positions
	private static String decodeString( char[] acData )
	{
		// Processes every position once, in place, on the array handed over by decodeChars.
		for( int ii=0; ii<acData.length; ii++ )
		{
			int key;
			// The key depends only on position modulo 5, so position 7 uses the same key as
			// position 2, since 7 % 5 is 2, giving 64.
			switch( ii%5 )
			{
				case 0:  key = 119; break;
				case 1:  key = 40;  break;
				case 2:  key = 64;  break;
				case 3:  key = 111; break;
				default: key = 89;  break;
			}
			// XOR with the same key is its own inverse, so running this loop twice over the same
			// positions gives back the original characters.
			acData[ii] = (char)(acData[ii]^key);
		}
		// Interning makes equal results share one String instance, which is how a group-name
		// constant and a group's stored name end up as the same object.
		return new String( acData ).intern();
	}
}
