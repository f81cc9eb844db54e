package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;

/**
 * This matches field values on one side of the value, the value itself included.
 */
public class RangeParameter<T> extends SingleValueParameter<T> {

    private final boolean from;

    private RangeParameter(ChildTypeMapping<T> mapping, T value, boolean from) {
        super(mapping, value);
        this.from = from;
    }

    /**
     * Matches values at or after the given value.
     */
    public static <T> RangeParameter<T> from(ChildTypeMapping<T> mapping, T value) {
        return new RangeParameter<>(mapping, value, true);
    }

    /**
     * Matches values at or before the given value.
     */
    public static <T> RangeParameter<T> to(ChildTypeMapping<T> mapping, T value) {
        return new RangeParameter<>(mapping, value, false);
    }

    @Override
    public QueryBuilder getSpecificQuery(String name) {
        RangeQueryBuilder rangeQuery = QueryBuilders.rangeQuery(name);
        return from ? rangeQuery.gte(getValue()) : rangeQuery.lte(getValue());
    }
}
