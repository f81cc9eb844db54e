/*
 * Reads a terms aggregation wrapped in a nested aggregation and exposes its buckets as results.
 * The nested aggregation's document count stands in for the total. getIds treats each bucket key
 * as a numeric id.
 */
package com.jalnelin.sherlock.client.response;

import java.util.List;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.search.aggregations.bucket.MultiBucketsAggregation;
import org.elasticsearch.search.aggregations.bucket.nested.ParsedNested;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

public class NestedTermsAggregationQueryResponse extends SearchQueryResponse<Terms.Bucket> {

    public NestedTermsAggregationQueryResponse(List<? extends Terms.Bucket> buckets, long docCount) {
        super(buckets, docCount);
    }

    public static NestedTermsAggregationQueryResponse from(SearchResponse response) {
        // Only the first top-level aggregation is read and it must be a nested one, then only its
        // first sub-aggregation, which must be a terms aggregation. Other types throw
        // ClassCastException, and an empty aggregation list throws NoSuchElementException.
        ParsedNested parsedNested = (ParsedNested)response.getAggregations().iterator().next();
        Terms terms = (Terms)parsedNested.getAggregations().iterator().next();

        return new NestedTermsAggregationQueryResponse(
                terms.getBuckets(),
                parsedNested.getDocCount()
        );
    }

    @Override
    public List<Long> getIds() {
        return getResults().stream()
                .map(MultiBucketsAggregation.Bucket::getKey)
                .map(String.class::cast)
                .map(Long::parseLong)
                .collect(Collectors.toList());
    }

}
