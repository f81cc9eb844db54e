package com.jalnelin.sherlock.common.response;

import java.beans.ConstructorProperties;

/**
 * The indexer's answer to an index request.
 */
public class IndexerResponse {

    private final int count;

    @ConstructorProperties({"count"})
    public IndexerResponse(int count) {
        this.count = count;
    }

    /**
     * How many documents the indexer took for indexing.
     */
    public int getCount() {
        return count;
    }
}
