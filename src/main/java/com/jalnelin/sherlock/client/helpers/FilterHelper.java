/*
 * Builds filter-context queries: each query built from the mapping tree is added to the caller's
 * bool query as a FILTER clause, and object and nested mappings group their parts with MUST.
 */
package com.jalnelin.sherlock.client.helpers;

import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;

import static com.jalnelin.sherlock.client.helpers.OccurrenceClause.FILTER;
import static com.jalnelin.sherlock.client.helpers.OccurrenceClause.MUST;

public class FilterHelper extends QueryBuildHelper {

    public FilterHelper(ParentTypeMapping topLevelMapping, Multimap<String, Parameter> parameters) {
        super(topLevelMapping, parameters, FILTER, MUST);
    }
}
