package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * This matches the stored term exactly. The value is not analysed, so it must equal the indexed
 * token.
 */
public class TermParameter<T> extends SingleValueParameter<T> {

    private TermParameter(ChildTypeMapping<T> mapping, T value) {
        super(mapping, value);
    }

    /**
     * Static accessor to create a TermParameter
     * @param key ChildTypeMapping to match against
     * @param value Term value to be queried
     * @param <T> Expected type
     * @return TermParameter for matching key value pair
     */
    public static <T> TermParameter<T> of(ChildTypeMapping<T> key, T value) {
        return new TermParameter<>(key, value);
    }

    /**
     * Static accessor to create a negated TermParameter
     * @param key ChildTypeMapping to match against
     * @param value Term value that should not be queried
     * @param <T> Expected type
     * @return Negated TermParameter for non-matching key value pair
     */
    public static <T> TermParameter<T> not(ChildTypeMapping<T> key, T value) {
        // It negates a fresh instance, so the result is a negated TermParameter.
        return new TermParameter<>(key, value).negate();
    }

    @Override
    public QueryBuilder getSpecificQuery(String name) {
        return QueryBuilders.termQuery(name, getValue());
    }

    @Override
    public TermParameter<T> negate() {
        // The cast keeps the return type as TermParameter for callers.
        return (TermParameter<T>) super.negate();
    }
}
