/*
 * Wraps the raw SearchHit objects of a response unchanged, together with the total hit count.
 * getIds parses each hit's string id as a long on every call, so a non-numeric id is only rejected
 * when ids are requested, not at construction.
 */
package com.jalnelin.sherlock.client.response;

import com.jalnelin.common.stream.MoreCollectors;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.search.SearchHit;

public class HitsSearchQueryResponse extends SearchQueryResponse<SearchHit> {

    public HitsSearchQueryResponse(List<SearchHit> searchHits, long totalResults) {
        super(searchHits, totalResults);
    }

    @Override
    public List<Long> getIds() {
        return getResults().stream()
                .map(SearchHit::getId)
                .map(Long::parseLong)
                .collect(MoreCollectors.toImmutableList());
    }

    public static HitsSearchQueryResponse from(SearchResponse response) {
        return new HitsSearchQueryResponse(
                Arrays.stream(response.getHits().getHits()).collect(Collectors.toList()),
                response.getHits().getTotalHits().value
        );
    }
}
