/*
 * Base holder for one page of results and the total count, shared by the response types; each
 * subclass decides how its result elements map to numeric ids.
 */
package com.jalnelin.sherlock.client.response;

import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class SearchQueryResponse<T> {

    private final List<T> results;
    private final long totalResults;

    public SearchQueryResponse(List<? extends T> results, long totalResults) {
        // ImmutableList.copyOf copies the caller's list, so later changes to it are not seen, and
        // rejects null elements.
        this.results = ImmutableList.copyOf(results);
        this.totalResults = totalResults;
    }

    public abstract List<Long> getIds();

    public List<T> getResults() {
        return results;
    }

    public long getTotalResults() {
        return totalResults;
    }
}
