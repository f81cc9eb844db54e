/*
 * Turns an Elasticsearch search response into ContentResult values plus the total hit count. from
 * reads each hit's id and score and pulls the canonical id, source key and title out of the hit's
 * parsed source map. getIds then projects those results back to their ids in hit order.
 */
package com.jalnelin.sherlock.client.response;

import com.jalnelin.common.stream.MoreCollectors;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;

public class ContentSearchQueryResponse extends SearchQueryResponse<ContentResult> {

    public ContentSearchQueryResponse(List<ContentResult> results, long totalResults) {
        super(results, totalResults);
    }

    @Override
    public List<Long> getIds() {
        return getResults().stream().map(ContentResult::getId).collect(MoreCollectors.toImmutableList());
    }

    public static ContentSearchQueryResponse from(SearchResponse response) {
        return new ContentSearchQueryResponse(
                Arrays.stream(response.getHits().getHits()).map(hit -> {
                    Map<String, Object> contentSourceMap = hit.getSourceAsMap();
                    // The document id string must parse as a long; a non-numeric id throws
                    // NumberFormatException and fails the whole conversion.
                    long id = Long.parseLong(hit.getId());

                    Object canonicalIdObj = contentSourceMap.get("canonical_id");
                    // The parsed source may hold the number as Integer or Long, so both are
                    // widened to long. A missing canonical_id makes the Long cast yield null, and
                    // unboxing it throws NullPointerException.
                    long canonicalId = canonicalIdObj instanceof Integer ? (Integer)canonicalIdObj : (Long)canonicalIdObj;

                    // The source field must be a nested object whose key and title entries become
                    // the result's source and title.
                    @SuppressWarnings("unchecked") Map<String, Object> sourceSourceMap = (Map<String, Object>)contentSourceMap.get("source");
                    String source = (String)sourceSourceMap.get("key");
                    String title = (String)sourceSourceMap.get("title");

                    return new ContentResult(id, hit.getScore(), canonicalId, source, title);
                })
                .collect(MoreCollectors.toImmutableList()),
                response.getHits().getTotalHits().value
            );
    }
}
