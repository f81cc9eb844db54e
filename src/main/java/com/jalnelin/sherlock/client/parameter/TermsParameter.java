package com.jalnelin.sherlock.client.parameter;

import com.google.common.collect.Lists;
import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * This matches when the field holds any one of the given values.
 */
public class TermsParameter<T> extends MultiValueParameter<T> {

    private TermsParameter(ChildTypeMapping<T> mapping, Iterable<T> values) {
        super(mapping, values);
    }

    /**
     * Static accessor to create a TermsParameter
     * @param key ChildTypeMapping to match against
     * @param values Term values to be queried
     * @param <T> Expected type
     * @return TermsParameter for matching key value pair
     */
    public static <T> TermsParameter<T> of(ChildTypeMapping<T> key, Iterable<T> values) {
        return new TermsParameter<>(key, values);
    }

    /**
     * Static accessor to create a negated TermsParameter
     * @param key ChildTypeMapping to match against
     * @param values Term values that should not be queried
     * @param <T> Expected type
     * @return Negated TermsParameter for non-matching key value pair
     */
    public static <T> TermsParameter<T> not(ChildTypeMapping<T> key, Iterable<T> values) {
        return new TermsParameter<>(key, values).negate();
    }

    @Override
    public QueryBuilder getSpecificQuery(String name) {
        // The values are copied into a list each time the query is built.
        return QueryBuilders.termsQuery(name, Lists.newArrayList(getValues()));
    }

    @Override
    public TermsParameter<T> negate() {
        // The cast keeps the return type as TermsParameter for callers.
        return (TermsParameter<T>) super.negate();
    }
}
