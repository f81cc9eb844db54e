/*
 * Gives a fixed weight to documents matched by one or more single-value filter parameters. Both of
 * factories accept either one parameter or an iterable of them and end in the private constructor,
 * which copies the parameters into an immutable list. toFilterFunctionBuilder adds every parameter
 * as a filter of a single search query on the index and pairs that query with a weight function.
 */
package com.jalnelin.sherlock.client.scoring;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.jalnelin.sherlock.client.parameter.SingleValueParameter;
import com.jalnelin.sherlock.client.search.SearchQuery;
import com.jalnelin.sherlock.common.SherlockIndex;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.index.query.functionscore.WeightBuilder;

public class FixedFilterParameterWeighting<T> implements Weighting {

    private final SherlockIndex index;
    private final Iterable<SingleValueParameter<T>> filterParameters;
    private final float weight;

    private FixedFilterParameterWeighting(SherlockIndex index, Iterable<SingleValueParameter<T>> filterParameters,
                                         Float weight) {
        this.index = Preconditions.checkNotNull(index);
        // Copying into an ImmutableList shields this object from later changes to the caller's
        // iterable and throws NullPointerException on a null parameter.
        this.filterParameters = ImmutableList.copyOf(filterParameters);
        this.weight = Preconditions.checkNotNull(weight);
    }

    public static <T> FixedFilterParameterWeighting<T> of(SherlockIndex index,
                                                          SingleValueParameter<T> filterParameter,
                                                          Float weight) {
        return new FixedFilterParameterWeighting<>(index, ImmutableList.of(filterParameter), weight);
    }

    public static <T> FixedFilterParameterWeighting<T> of(SherlockIndex index,
                                                          Iterable<SingleValueParameter<T>> filterParameters,
                                                          Float weight) {
        return new FixedFilterParameterWeighting<>(index, filterParameters, weight);
    }

    @Override
    public FunctionScoreQueryBuilder.FilterFunctionBuilder toFilterFunctionBuilder() {
        SearchQuery.Builder searchQueryBuilder = SearchQuery.builder()
                .withIndex(index);
        // An empty parameter list adds no filters, leaving a query built from the index alone.
        filterParameters.forEach(searchQueryBuilder::addFilter);
        QueryBuilder queryBuilder = searchQueryBuilder
                .build()
                .toEsQueryBuilder();

        // Documents the query matches get the weight as this function's score; other documents are
        // outside this function.
        WeightBuilder weightBuilder = new WeightBuilder().setWeight(weight);
        return new FunctionScoreQueryBuilder.FilterFunctionBuilder(queryBuilder, weightBuilder);
    }

}
