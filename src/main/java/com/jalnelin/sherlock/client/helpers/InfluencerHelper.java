/*
 * Adds the parameter queries as one optional, heavily boosted scoring group: every query built
 * from the mapping tree goes into a single SHOULD-clause bool, which is then attached to the
 * caller's bool query as a SHOULD clause.
 */
package com.jalnelin.sherlock.client.helpers;

import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;

import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;

import static com.jalnelin.sherlock.client.helpers.OccurrenceClause.SHOULD;

public class InfluencerHelper extends QueryBuildHelper {

    public InfluencerHelper(ParentTypeMapping topLevelMapping, Multimap<String, Parameter> parameters) {
        super(topLevelMapping, parameters, SHOULD, SHOULD);
    }

    @Override
    public void addQueries(BoolQueryBuilder boolQueryBuilder) {
        List<QueryBuilder> queries = getQueries(topLevelMapping);
        BoolQueryBuilder wrapper = getBoolQuery(queries, topOccurrenceClause);
        // Sets the wrapper's minimum_should_match explicitly to zero instead of leaving it unset.
        wrapper.minimumShouldMatch(0);
        // The boost of 20 multiplies this wrapper's score contribution within the outer bool
        // query.
        wrapper.boost(20.0f);
        boolQueryBuilder.should(wrapper);
    }
}
