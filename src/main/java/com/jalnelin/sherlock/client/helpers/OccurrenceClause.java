/*
 * Names the four bool-query clause kinds and maps each onto the matching BoolQueryBuilder method,
 * so helpers can carry the clause for a query as a value instead of calling a specific method.
 */
package com.jalnelin.sherlock.client.helpers;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;

public enum OccurrenceClause {
    SHOULD,
    MUST,
    MUST_NOT,
    FILTER;


    /**
     * A null clause matches none of the branches, so the query is not added and no exception is
     * thrown.
     */
    public static void addToBoolQueryBuilder(
            BoolQueryBuilder boolQueryBuilder, QueryBuilder query,
            OccurrenceClause occurrenceClause
    ) {
        if (occurrenceClause == SHOULD) {
            boolQueryBuilder.should(query);
        } else if (occurrenceClause == MUST) {
            boolQueryBuilder.must(query);
        } else if (occurrenceClause == MUST_NOT) {
            boolQueryBuilder.mustNot(query);
        } else if (occurrenceClause == FILTER) {
            boolQueryBuilder.filter(query);
        }
    }
}
