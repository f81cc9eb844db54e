/*
 * Adds the queries built from the mapping tree as MUST clauses and groups object and nested
 * mappings with MUST, so each grouped query must match and contributes to the score.
 */
package com.jalnelin.sherlock.client.helpers;

import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;

import static com.jalnelin.sherlock.client.helpers.OccurrenceClause.MUST;

public class SearchHelper extends QueryBuildHelper {

    public SearchHelper(ParentTypeMapping topLevelMapping, Multimap<String, Parameter> parameters) {
        super(topLevelMapping, parameters, MUST, MUST);
    }
}
