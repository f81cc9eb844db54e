/*
 * Builds a content search from the command-line words and prints its index names and Elasticsearch
 * query. It then sends four index requests to the indexer service and prints the count each answer
 * reports. The search side makes no network call, so its output is printed before the indexer is
 * contacted through one SherlockIndexerClient.
 */
package com.jalnelin.sherlock.client.example;

import com.google.common.collect.ImmutableSet;
import com.jalnelin.common.http.apache.HttpExecutor;
import com.jalnelin.sherlock.client.indexing.SherlockIndexerClient;
import com.jalnelin.sherlock.client.scoring.QueryWeighting;
import com.jalnelin.sherlock.client.search.SearchQuery;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import java.util.Set;

/**
 * Prints the content search for the query text given as arguments, then asks the indexer, at the
 * URL in the system property sherlock.indexer.url, to index a few ids.
 */
public class ContentSearchExample {

    public static void main(String[] args) {
        ContentMapping contentMapping = new ContentMapping();
        // SherlockIndex names indices name-vversion-source, so this index's wildcard is
        // content-v1-* and sources a and b give content-v1-a and content-v1-b.
        SherlockIndex contentIndex = new SherlockIndex("content", 1, contentMapping.getRootMapping());

        // The arguments are joined with single spaces into the query text; with no arguments the
        // text is empty.
        SearchQuery searchQuery = SearchQuery.getDefaultContentQuerySearcher(String.join(" ", args), contentMapping)
                .withIndex(contentIndex)
                .withQueryWeighting(QueryWeighting.defaultContentQueryWeighting(contentIndex, contentMapping))
                .build();
        System.out.println("Indices: " + searchQuery.getIndexNames());
        System.out.println("Indices for sources a and b: " + SearchQuery.builder()
                .withIndex(contentIndex, ImmutableSet.of("a", "b")).build().getIndexNames());
        System.out.println("Query: " + searchQuery.toEsQueryBuilder());

        // Without the system property the client targets port 8080 on localhost.
        SherlockIndexerClient indexerClient = new SherlockIndexerClient(
                new HttpExecutor(System.getProperty("sherlock.indexer.url", "http://localhost:8080/")));
        Set<Long> ids = ImmutableSet.of(1L, 2L, 3L);
        Set<String> encodedIds = ImmutableSet.of("cyws", "hkmb");
        // Each count is how many documents the indexer took for that request.
        System.out.println("Indexed ids " + ids + ": "
                + indexerClient.indexIds(ids).getCount());
        System.out.println("Indexed encoded ids " + encodedIds + ": "
                + indexerClient.indexEncodedIds(encodedIds).getCount());
        System.out.println("Indexed ids " + ids + " for the merged Radio Times index: "
                + indexerClient.indexIdsForMergedRadioTimesIndex(ids, false).getCount());
        System.out.println("Indexed encoded ids " + encodedIds + " for the merged Radio Times index: "
                + indexerClient.indexEncodedIdsForMergedRadioTimesIndex(encodedIds, true).getCount());
    }
}
