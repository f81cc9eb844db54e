/*
 * Gaussian-decay variant of the decay weighting that supplies only the Elasticsearch Gauss decay
 * function. The exists filter, weight and multi-value handling come from the base class. Callers
 * start with builder(), set values through the inherited with methods and finish with build, which
 * runs the base class's null checks.
 */
package com.jalnelin.sherlock.client.scoring;

import javax.annotation.Nullable;

import org.elasticsearch.index.query.functionscore.DecayFunctionBuilder;
import org.elasticsearch.index.query.functionscore.GaussDecayFunctionBuilder;

public class GaussDecayFilterParameterWeighting<T> extends DecayFilterParameterWeighting<T> {

    private GaussDecayFilterParameterWeighting(Builder<T, ?> builder) {
        super(builder);
    }

    /**
     * Returning the wildcard builder type lets callers chain calls without naming the builder's
     * recursive type parameter.
     */
    public static <T> Builder<T, ?> builder() {
        return new Builder<>();
    }

    @Override
    protected DecayFunctionBuilder<?> getDecayFunctionBuilder(String fieldName, @Nullable Object origin, Object scale,
                                                              @Nullable Object offset, double decay) {
        return new GaussDecayFunctionBuilder(fieldName, origin, scale, offset, decay);
    }

    public static class Builder<T, B extends GaussDecayFilterParameterWeighting.Builder<T, B>>
            extends DecayFilterParameterWeighting.Builder<T, B> {

        protected Builder() {
        }

        public GaussDecayFilterParameterWeighting<T> build() {
            return new GaussDecayFilterParameterWeighting<>(this);
        }
    }
}
