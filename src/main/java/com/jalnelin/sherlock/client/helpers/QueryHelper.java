/*
 * Combines every query built from the mapping tree into one dis_max query added as MUST, so a
 * document's score comes from its best-matching query, plus the tie-breaker share of the others,
 * instead of their sum.
 */
package com.jalnelin.sherlock.client.helpers;

import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.DisMaxQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import static com.jalnelin.sherlock.client.helpers.OccurrenceClause.SHOULD;

public class QueryHelper extends QueryBuildHelper {

    public QueryHelper(ParentTypeMapping topLevelMapping, Multimap<String, Parameter> parameters) {
        super(topLevelMapping, parameters, SHOULD, SHOULD);
    }

    @Override
    public void addQueries(BoolQueryBuilder boolQueryBuilder) {
        // The top clause given to the constructor is not used by this override; the SHOULD child
        // clause still groups queries inside named object and nested mappings.
        DisMaxQueryBuilder wrapper = QueryBuilders.disMaxQuery();
        for (QueryBuilder query : getQueries(topLevelMapping)) {
            wrapper.add(query);
        }
        boolQueryBuilder.must(wrapper);
    }

}
