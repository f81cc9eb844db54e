/*
 * Keeps only the numeric document ids of a search response, in hit order, with the total hit
 * count. Because the ids are themselves the results, getIds returns the stored list directly.
 */
package com.jalnelin.sherlock.client.response;

import com.jalnelin.common.stream.MoreCollectors;

import java.util.Arrays;
import java.util.List;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.search.SearchHit;

public class IdSearchQueryResponse extends SearchQueryResponse<Long> {

    public IdSearchQueryResponse(List<Long> ids, long totalResults) {
        super(ids, totalResults);
    }

    @Override
    public List<Long> getIds() {
        return getResults();
    }

    public static IdSearchQueryResponse from(SearchResponse response) {
        return new IdSearchQueryResponse(
                Arrays.stream(response.getHits().getHits())
                        .map(SearchHit::getId)
                        .map(Long::parseLong)
                        .collect(MoreCollectors.toImmutableList()),
                response.getHits().getTotalHits().value
        );
    }
}
