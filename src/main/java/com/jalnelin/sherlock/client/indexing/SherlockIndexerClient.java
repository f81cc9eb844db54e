/*
 * Sends indexing requests for content ids to the indexing service over HTTP. Each public method
 * picks an indexer type and fills an IndexRequest with ids in either the first set
 * (already-encoded strings) or the second (long ids as decimal strings), leaving the other set
 * empty. All of them go through index, which posts the request to the content index path for that
 * indexer with a specificDocumentIds parameter and reads back an IndexerResponse. The standard
 * methods always send true for that flag, while the radio times methods let the caller choose it.
 */
package com.jalnelin.sherlock.client.indexing;

import com.google.common.base.Preconditions;
import com.jalnelin.common.http.apache.HttpExecutor;
import com.jalnelin.sherlock.client.http.PathConfiguration;
import com.jalnelin.sherlock.common.indexing.IndexRequest;
import com.jalnelin.sherlock.common.indexing.IndexerType;
import com.jalnelin.sherlock.common.response.IndexerResponse;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class SherlockIndexerClient {

    /**
     * Name of the request parameter that carries the specific-document flag.
     */
    private static final String SPECIFIC_DOCUMENT_IDS = "specificDocumentIds";

    private final HttpExecutor httpExecutor;

    public SherlockIndexerClient(
            HttpExecutor httpExecutor
    ) {
        this.httpExecutor = httpExecutor;
    }

    public IndexerResponse indexEncodedIds(Set<String> encodedIds) {
        return index(IndexerType.STANDARD.getIndexerName(), new IndexRequest(encodedIds, new HashSet<>()), true);
    }

    /**
     * Long ids go into the second set of the request as decimal strings, so 42 is sent as 42 in
     * text form.
     */
    public IndexerResponse indexIds(Set<Long> ids) {
        return index(IndexerType.STANDARD.getIndexerName(), new IndexRequest(new HashSet<>(), convertLongIdsToStringIds(ids)), true);
    }

    public IndexerResponse indexEncodedIdsForMergedRadioTimesIndex(Set<String> encodedIds, boolean specificDocumentIds) {
        return index(IndexerType.RADIO_TIMES.getIndexerName(), new IndexRequest(encodedIds, new HashSet<>()), specificDocumentIds);
    }

    public IndexerResponse indexIdsForMergedRadioTimesIndex(Set<Long> ids, boolean specificDocumentIds) {
        return index(IndexerType.RADIO_TIMES.getIndexerName(), new IndexRequest(new HashSet<>(), convertLongIdsToStringIds(ids)), specificDocumentIds);
    }

    /**
     * No ids are lost in the conversion, since distinct longs always give distinct strings.
     */
    private Set<String> convertLongIdsToStringIds(Set<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.toSet());
    }

    /**
     * Both checks throw NullPointerException with the given message before any request is sent;
     * the flag is sent as the text true or false.
     */
    private IndexerResponse index(String indexer, IndexRequest entity, boolean specificDocumentIds) {
        Preconditions.checkNotNull(indexer, "You cannot index without an indexer");
        Preconditions.checkNotNull(entity, "You cannot index nothing");
        return httpExecutor.post(PathConfiguration.getContentIndexPath(indexer), entity)
                .addParameter(SPECIFIC_DOCUMENT_IDS, String.valueOf(specificDocumentIds))
                .execute(IndexerResponse.class);
    }

}
