/*
 * Supplies a function-score clause that gives every document the same fixed weight, because its
 * filter is a match-all query. Instances come only from of, since the constructor is private.
 */
package com.jalnelin.sherlock.client.scoring;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.index.query.functionscore.WeightBuilder;

public class ConstantValueWeighting implements Weighting {

    private final float weight;

    private ConstantValueWeighting(float weight) {
        this.weight = weight;
    }

    public static ConstantValueWeighting of(float weight) {
        return new ConstantValueWeighting(weight);
    }

    @Override
    public FunctionScoreQueryBuilder.FilterFunctionBuilder toFilterFunctionBuilder() {
        QueryBuilder queryBuilder = QueryBuilders.matchAllQuery();
        // With a weight builder as the function, the weight itself is the score, e.g. 2.0 for
        // every document when weight is 2.0.
        WeightBuilder weightBuilder = new WeightBuilder().setWeight(weight);
        return new FunctionScoreQueryBuilder.FilterFunctionBuilder(queryBuilder, weightBuilder);
    }

}
