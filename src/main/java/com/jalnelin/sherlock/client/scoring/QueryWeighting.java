/*
 * Holds the scoring settings for an Elasticsearch function score query: an ordered list of
 * weightings, a score mode that merges their results, a combine function that merges that result
 * with the query's own score, and an optional max boost. The builder collects these values and
 * build() freezes them. SearchQuery then reads the getters and toFilterFunctionBuilders() to wrap
 * its bool query. defaultContentQueryWeighting assembles the standard content scoring from
 * Weightings.
 */
package com.jalnelin.sherlock.client.scoring;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.lucene.search.function.CombineFunction;
import org.elasticsearch.common.lucene.search.function.FunctionScoreQuery.ScoreMode;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder.FilterFunctionBuilder;

public class QueryWeighting {

    private final List<Weighting> weightings;
    private final ScoreMode scoreMode;
    private final CombineFunction combineFunction;
    @Nullable private final Float maxBoost;

    /**
     * Copies the weightings into an immutable list, so later builder calls don't change this
     * object; Guava's copy rejects null elements, and a missing score mode or combine function
     * fails here with a NullPointerException.
     */
    private QueryWeighting(Builder builder) {
        this.weightings = ImmutableList.copyOf(builder.weightings);
        this.scoreMode = Preconditions.checkNotNull(builder.scoreMode);
        this.combineFunction = Preconditions.checkNotNull(builder.combineFunction);
        this.maxBoost = builder.maxBoost;
    }

    public List<Weighting> getWeightings() {
        return weightings;
    }

    public ScoreMode getScoreMode() {
        return scoreMode;
    }

    public CombineFunction getCombineFunction() {
        return combineFunction;
    }

    public @Nullable Float getMaxBoost() {
        return maxBoost;
    }

    /**
     * Converts each weighting in list order, so each function's array index matches the
     * weighting's position; an empty list gives an empty array.
     */
    public FilterFunctionBuilder[] toFilterFunctionBuilders() {
        FilterFunctionBuilder[] filterFunctionBuilders = new FilterFunctionBuilder[weightings.size()];
        int i = 0;
        for (Weighting weighting : weightings) {
            filterFunctionBuilders[i++] = weighting.toFilterFunctionBuilder();
        }
        return filterFunctionBuilders;
    }

    /**
     * Sums the five default function results, caps that sum at 3 and multiplies the query's
     * relevance score by it, so a sum of 1.5 turns a score of 4 into 6. The weightings are rebuilt
     * on each call, so their time-based parts use the current clock.
     */
    public static QueryWeighting defaultContentQueryWeighting(SherlockIndex contentIndex, ContentMapping contentMapping) {
        return builder().withWeightings(Weightings.defaultContentWeightings(contentIndex, contentMapping))
                        .withScoreMode(ScoreMode.SUM)
                        .withCombineFunction(CombineFunction.MULTIPLY)
                        .withMaxBoost(3f)
                        .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private List<Weighting> weightings;
        private ScoreMode scoreMode;
        private CombineFunction combineFunction;
        private Float maxBoost;

        private Builder() {
            this.weightings = new ArrayList<>();
        }

        public Builder withWeighting(Weighting weighting) {
            this.weightings.add(weighting);
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls accumulate in call order.
         */
        public Builder withWeightings(List<Weighting> weightings) {
            this.weightings.addAll(weightings);
            return this;
        }

        public Builder withWeightings(Weighting... weightings) {
            this.weightings.addAll(Arrays.asList(weightings));
            return this;
        }

        public Builder withScoreMode(ScoreMode scoreMode) {
            this.scoreMode = scoreMode;
            return this;
        }

        public Builder withCombineFunction(CombineFunction combineFunction) {
            this.combineFunction = combineFunction;
            return this;
        }

        public Builder withMaxBoost(@Nullable Float maxBoost) {
            this.maxBoost = maxBoost;
            return this;
        }

        public QueryWeighting build() {
            return new QueryWeighting(this);
        }
    }

}
