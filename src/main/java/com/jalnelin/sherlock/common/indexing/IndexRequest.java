package com.jalnelin.sherlock.common.indexing;

import java.beans.ConstructorProperties;
import java.util.Set;

/**
 * The body of an index request: the content to index, by encoded and by numeric ids.
 */
public class IndexRequest {

    private final Set<String> encodedIds;
    private final Set<String> ids;

    @ConstructorProperties({"encodedIds", "ids"})
    public IndexRequest(Set<String> encodedIds, Set<String> ids) {
        this.encodedIds = encodedIds;
        this.ids = ids;
    }

    public Set<String> getEncodedIds() {
        return encodedIds;
    }

    public Set<String> getIds() {
        return ids;
    }
}
