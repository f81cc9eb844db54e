package com.jalnelin.sherlock.common.indexing;

/**
 * The indexers of the Sherlock indexer service, by the name its paths use.
 */
public enum IndexerType {
    STANDARD("standard"),
    RADIO_TIMES("radio_times");

    private final String indexerName;

    IndexerType(String indexerName) {
        this.indexerName = indexerName;
    }

    public String getIndexerName() {
        return indexerName;
    }
}
