/*
 * Builds an Elasticsearch exists query on the mapping's field name; it has no boost and starts not
 * negated, with negate() turning it into a query for documents lacking the field.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * This matches documents that hold any value for the field.
 */
public class ExistParameter extends Parameter {

    private ExistParameter(ChildTypeMapping<?> mapping) {
        super(mapping, null, false);
    }

    public static ExistParameter exists(ChildTypeMapping<?> mapping) {
        return new ExistParameter(mapping);
    }

    @Override
    public QueryBuilder getSpecificQuery(String name) {
        return QueryBuilders.existsQuery(name);
    }
}
