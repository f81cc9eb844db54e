/*
 * Gives subclasses a fresh Elasticsearch bool query to fill on each call, which Parameter.getQuery
 * then boosts or negates like any other query.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.TypeMapping;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * A parameter whose query is a bool query that the subclass fills.
 */
public abstract class BoolParameter extends Parameter {

    protected BoolParameter(TypeMapping mapping) {
        // Starts with no boost and not negated; negate() can still flip it later.
        super(mapping, null, false);
    }

    @Override
    public QueryBuilder getSpecificQuery(String name) {
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        addToBoolQueryBuilder(name, boolQueryBuilder);
        return boolQueryBuilder;
    }

    protected abstract void addToBoolQueryBuilder(String mappingName, BoolQueryBuilder boolQueryBuilder);
}
