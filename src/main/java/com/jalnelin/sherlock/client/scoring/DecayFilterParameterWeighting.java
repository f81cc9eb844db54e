/*
 * Base for decay scoring clauses, where a document's contribution shrinks as a mapped field's
 * value moves away from an origin. A subclass builder collects index, mapping, origin, scale,
 * offset, decay, weight and an optional multi-value mode, then passes itself to this constructor,
 * which checks the required values. toFilterFunctionBuilder pairs a filter requiring the field to
 * exist with the decay function the subclass creates in getDecayFunctionBuilder, then applies the
 * weight and mode.
 */
package com.jalnelin.sherlock.client.scoring;

import com.google.common.base.Preconditions;
import com.jalnelin.sherlock.client.parameter.ExistParameter;
import com.jalnelin.sherlock.client.search.SearchQuery;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import javax.annotation.Nullable;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.functionscore.DecayFunctionBuilder;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.search.MultiValueMode;

public abstract class DecayFilterParameterWeighting<T> implements Weighting {

    private final ChildTypeMapping<T> mapping;
    private final SherlockIndex index;
    @Nullable
    private final Object origin;
    private final Object scale;
    @Nullable
    private final Object offset;
    private final double decay;
    private final float weight;
    private final MultiValueMode multiValueMode;

    /**
     * Index, mapping, scale, decay and weight are required, and an unset one throws
     * NullPointerException here. Origin, offset and multiValueMode may stay null. Decay and weight
     * are boxed in the builder so that an unset value is caught rather than silently read as zero.
     */
    protected DecayFilterParameterWeighting(Builder<T, ?> builder) {
        this.index = Preconditions.checkNotNull(builder.index);
        this.mapping = Preconditions.checkNotNull(builder.mapping);
        this.origin = builder.origin;
        this.scale = Preconditions.checkNotNull(builder.scale);
        this.offset = builder.offset;
        this.decay = Preconditions.checkNotNull(builder.decay);
        this.weight = Preconditions.checkNotNull(builder.weight);
        this.multiValueMode = builder.multiValueMode;
    }

    @Override
    public FunctionScoreQueryBuilder.FilterFunctionBuilder toFilterFunctionBuilder() {
        // The exists filter limits the function to documents that have the mapped field; documents
        // without it get no contribution from this clause.
        QueryBuilder queryBuilder = SearchQuery.builder()
                .withIndex(index)
                .addFilter(ExistParameter.exists(mapping))
                .build()
                .toEsQueryBuilder();

        DecayFunctionBuilder<?> decayFunctionBuilder =
                getDecayFunctionBuilder(mapping.getFullyQualifiedName(), origin, scale, offset, decay);
        decayFunctionBuilder.setWeight(weight);
        // When no mode was set, Elasticsearch's default handling for multi-valued fields applies.
        if (multiValueMode != null) {
            decayFunctionBuilder.setMultiValueMode(multiValueMode);
        }

        return new FunctionScoreQueryBuilder.FilterFunctionBuilder(queryBuilder, decayFunctionBuilder);
    }

    /**
     * Subclasses pick the decay curve here. The field name is the mapping's fully qualified name,
     * and origin, scale and offset arrive either as values of the mapped type or as strings.
     */
    protected abstract DecayFunctionBuilder<?> getDecayFunctionBuilder(
            String fieldName, @Nullable Object origin, Object scale, @Nullable Object offset, double decay);

    /**
     * Self-typed builder: B is the concrete subclass builder, so the unchecked casts to B let
     * chained calls keep returning that subclass and reach its build method. Each with method
     * overwrites any earlier value, and nothing is validated until the constructor runs.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<T, B extends DecayFilterParameterWeighting.Builder<T, B>> {

        private SherlockIndex index;
        private ChildTypeMapping<T> mapping;
        private Object origin;
        private Object scale;
        private Object offset;
        private Double decay;
        private Float weight;
        private MultiValueMode multiValueMode;

        protected Builder() {
        }

        public B withIndex(SherlockIndex index) {
            this.index = index;
            return (B) this;
        }

        public B withMapping(ChildTypeMapping<T> mapping) {
            this.mapping = mapping;
            return (B) this;
        }

        /**
         * The typed and String overloads share one Object field, so whichever is called last wins;
         * the same holds for scale and offset.
         */
        public B withOrigin(T origin) {
            this.origin = origin;
            return (B) this;
        }

        public B withOrigin(String origin) {
            this.origin = origin;
            return (B) this;
        }

        public B withScale(T scale) {
            this.scale = scale;
            return (B) this;
        }

        public B withScale(String scale) {
            this.scale = scale;
            return (B) this;
        }

        public B withOffset(T offset) {
            this.offset = offset;
            return (B) this;
        }

        public B withOffset(String offset) {
            this.offset = offset;
            return (B) this;
        }

        public B withDecay(Double decay) {
            this.decay = decay;
            return (B) this;
        }

        public B withWeight(Float weight) {
            this.weight = weight;
            return (B) this;
        }

        public B withMultiValueMode(MultiValueMode multiValueMode) {
            this.multiValueMode = multiValueMode;
            return (B) this;
        }
    }
}
