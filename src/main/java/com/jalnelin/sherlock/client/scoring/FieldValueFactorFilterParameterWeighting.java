/*
 * Builds a field-value-factor scoring clause, where a document's score comes from the numeric
 * value of a mapped field, shaped by a modifier and optional factor and then scaled by a weight.
 * Values are set on the nested builder and checked in the private constructor.
 * toFilterFunctionBuilder picks the filter by missingValueSubstitution: with a substitute every
 * document is scored, and without one only documents having the field are scored.
 */
package com.jalnelin.sherlock.client.scoring;

import com.google.common.base.Preconditions;
import com.jalnelin.sherlock.client.parameter.ExistParameter;
import com.jalnelin.sherlock.client.search.SearchQuery;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.lucene.search.function.FieldValueFactorFunction;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.functionscore.FieldValueFactorFunctionBuilder;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;

public class FieldValueFactorFilterParameterWeighting<T extends Number> implements Weighting {

    private final SherlockIndex index;
    private final ChildTypeMapping<T> mapping;
    @Nullable
    private final Double missingValueSubstitution;
    private final FieldValueFactorFunction.Modifier modifier;
    @Nullable
    private final Float factor;
    private final float weight;

    /**
     * Index, mapping, modifier and weight are required, and a missing one throws
     * NullPointerException. missingValueSubstitution and factor may be null.
     */
    private FieldValueFactorFilterParameterWeighting(Builder<T> builder) {
        this.index = Preconditions.checkNotNull(builder.index);
        this.mapping = Preconditions.checkNotNull(builder.mapping);
        this.missingValueSubstitution = builder.missingValueSubstitution;
        this.modifier = Preconditions.checkNotNull(builder.modifier);
        this.factor = builder.factor;
        this.weight = Preconditions.checkNotNull(builder.weight);
    }

    public static <T extends Number> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public FunctionScoreQueryBuilder.FilterFunctionBuilder toFilterFunctionBuilder() {
        // Elasticsearch computes modifier(factor × field value) and multiplies the result by the
        // weight. For example, factor 2, modifier log1p and value 9 give log10(1 + 18), about
        // 1.28, times the weight. With no factor set, Elasticsearch's default factor of 1 applies.
        FieldValueFactorFunctionBuilder fieldValueFactor =
                new FieldValueFactorFunctionBuilder(mapping.getFullyQualifiedName())
                        .modifier(modifier)
                        .setWeight(weight);
        if (factor != null) {
            fieldValueFactor = fieldValueFactor.factor(factor);
        }

        QueryBuilder queryBuilder;
        // A substitute value gives documents lacking the field a value to score, so the filter can
        // match every document. Without one, the exists filter keeps documents lacking the field
        // out of this function.
        if (missingValueSubstitution != null) {
            fieldValueFactor = fieldValueFactor.missing(missingValueSubstitution);
            queryBuilder = QueryBuilders.matchAllQuery();
        } else {
            queryBuilder = SearchQuery.builder()
                    .withIndex(index)
                    .addFilter(ExistParameter.exists(mapping))
                    .build()
                    .toEsQueryBuilder();
        }
        return new FunctionScoreQueryBuilder.FilterFunctionBuilder(queryBuilder, fieldValueFactor);
    }

    /**
     * Mutable builder; each with method overwrites any earlier value, and nothing is checked until
     * build calls the private constructor.
     */
    public static final class Builder<T extends Number> {

        private SherlockIndex index;
        private ChildTypeMapping<T> mapping;
        private Double missingValueSubstitution;
        private FieldValueFactorFunction.Modifier modifier;
        private Float factor;
        private Float weight;

        private Builder() {
        }

        public Builder<T> withIndex(SherlockIndex index) {
            this.index = index;
            return this;
        }

        public Builder<T> withMapping(ChildTypeMapping<T> mapping) {
            this.mapping = mapping;
            return this;
        }

        public Builder<T> withMissingValueSubstitution(@Nullable Double missingValueSubstitution) {
            this.missingValueSubstitution = missingValueSubstitution;
            return this;
        }

        public Builder<T> withModifier(FieldValueFactorFunction.Modifier modifier) {
            this.modifier = modifier;
            return this;
        }

        public Builder<T> withFactor(@Nullable Float factor) {
            this.factor = factor;
            return this;
        }

        public Builder<T> withWeight(Float weight) {
            this.weight = weight;
            return this;
        }

        public FieldValueFactorFilterParameterWeighting<T> build() {
            return new FieldValueFactorFilterParameterWeighting<>(this);
        }
    }
}
