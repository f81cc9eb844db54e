/*
 * Runs the real indexer client against a local HTTP server started once for the class, checking
 * the count each indexing call returns and how an error status surfaces.
 */
package com.jalnelin.sherlock.client.indexing;

import com.jalnelin.common.http.apache.HttpExecutor;
import com.jalnelin.sherlock.indexer.IndexerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Set;

import org.apache.http.client.HttpResponseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SherlockIndexerClientTest {

    private static HttpServer indexer;
    private static String indexerUrl;

    @BeforeClass
    public static void startIndexer() throws IOException {
        indexer = IndexerStandIn.start(0);
        // The URL uses the port the server reports, so the tests work with whatever port was
        // bound.
        indexerUrl = "http://localhost:" + indexer.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopIndexer() {
        indexer.stop(0);
    }

    @Test
    public void indexesContentByIdsOnBothIndexers() {
        SherlockIndexerClient client = new SherlockIndexerClient(new HttpExecutor(indexerUrl));

        // Each expected count equals the number of ids sent, for both plain and merged-index calls
        // and either flag value.
        assertEquals(3, client.indexIds(Set.of(1L, 2L, 3L)).getCount());
        assertEquals(2, client.indexEncodedIds(Set.of("cyws", "hkmb")).getCount());
        assertEquals(1, client.indexIdsForMergedRadioTimesIndex(Set.of(4L), false).getCount());
        assertEquals(2, client.indexEncodedIdsForMergedRadioTimesIndex(Set.of("a", "b"), true).getCount());
    }

    @Test
    public void throwsTheIndexersErrorAnswer() {
        SherlockIndexerClient client = new SherlockIndexerClient(new HttpExecutor(indexerUrl + "missing/"));

        UncheckedIOException error = assertThrows(UncheckedIOException.class, () -> client.indexIds(Set.of(1L)));
        // An unknown path answers 404, and the client wraps the HttpResponseException carrying
        // that status in an UncheckedIOException.
        assertEquals(404, ((HttpResponseException) error.getCause()).getStatusCode());
    }
}
