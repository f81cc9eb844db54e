/*
 * Adds one term query per stored value on a single field to a bool query, each under its own
 * occurrence clause. The Builder collects value and clause pairs in call order, and build copies
 * them into the parameter. addToBoolQueryBuilder walks that list, making a term query on the given
 * mapping name for each value. It hands each query to OccurrenceClause.addToBoolQueryBuilder with
 * that value's clause.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.client.helpers.OccurrenceClause;
import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * Parameter that allows multiple values at the same top level mapping to be combined
 */
public class SingleMappingBoolParameter<T> extends BoolParameter {

    /**
     * Kept in the order addValue was called; an empty list adds no clauses.
     */
    private final List<ValueOccurrenceClauseTuple<T>> valueOccurrenceClauseTupleList;

    private SingleMappingBoolParameter(ChildTypeMapping<T> mapping, List<ValueOccurrenceClauseTuple<T>> valueOccurrenceClauseTupleList) {
        super(mapping);
        this.valueOccurrenceClauseTupleList = valueOccurrenceClauseTupleList;
    }

    @Override
    protected void addToBoolQueryBuilder(String mappingName, BoolQueryBuilder boolQueryBuilder) {
        // For example, addValue("red", MUST) then addValue("blue", MUST_NOT) gives a term query
        // for "red" handed over with MUST and one for "blue" with MUST_NOT, both on mappingName.
        for(ValueOccurrenceClauseTuple<T> valueOccurrenceClauseTuple : valueOccurrenceClauseTupleList) {
            OccurrenceClause.addToBoolQueryBuilder(
                    boolQueryBuilder,
                    QueryBuilders.termQuery(mappingName, valueOccurrenceClauseTuple.getValue()),
                    valueOccurrenceClauseTuple.getOccurrenceClause()
            );
        }
    }

    public static <T> Builder<T> builder(ChildTypeMapping<T> mapping) {
        return new Builder<>(mapping);
    }

    public static final class Builder<T> {

        private final ChildTypeMapping<T> mapping;
        private final List<ValueOccurrenceClauseTuple<T>> valueOccurrenceClauseTupleList;

        private Builder(ChildTypeMapping<T> mapping) {
            this.mapping = mapping;
            this.valueOccurrenceClauseTupleList = new ArrayList<>();
        }

        /**
         * Duplicate values are kept, and each becomes its own clause.
         */
        public Builder<T> addValue(T value, OccurrenceClause occurrenceClause) {
            this.valueOccurrenceClauseTupleList.add(new ValueOccurrenceClauseTuple<T>(value, occurrenceClause));
            return this;
        }

        public SingleMappingBoolParameter<T> build() {
            // The list is copied, so values added to the builder after build don't reach this
            // parameter's queries.
            return new SingleMappingBoolParameter<>(mapping, new ArrayList<>(valueOccurrenceClauseTupleList));
        }
    }

}
