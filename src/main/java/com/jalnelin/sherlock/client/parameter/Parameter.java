package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.TypeMapping;

import javax.annotation.Nullable;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * One condition on a mapping, turned into an Elasticsearch query on that mapping's field.
 */
public abstract class Parameter {

    private final TypeMapping mapping;
    @Nullable
    private final Float boost;
    private boolean negated;

    protected Parameter(TypeMapping mapping, @Nullable Float boost, boolean negated) {
        this.mapping = mapping;
        this.boost = boost;
        this.negated = negated;
    }

    /**
     * The mapping's fully qualified name, which places this parameter's query in the mapping tree.
     */
    public String getName() {
        return mapping.getFullyQualifiedName();
    }

    public abstract QueryBuilder getSpecificQuery(String name);

    /**
     * The specific query for this parameter's name, boosted when a boost is set and put under
     * must_not when negated.
     */
    public QueryBuilder getQuery() {
        QueryBuilder query = getSpecificQuery(getName());
        if (boost != null) {
            query.boost(boost);
        }
        return negated ? QueryBuilders.boolQuery().mustNot(query) : query;
    }

    /**
     * Flips this parameter's negation and returns it.
     */
    public Parameter negate() {
        negated = !negated;
        return this;
    }
}
