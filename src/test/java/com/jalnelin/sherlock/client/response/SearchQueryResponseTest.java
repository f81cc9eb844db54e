/*
 * Parses hand-written Elasticsearch JSON into a SearchResponse and checks that four response
 * wrappers read ids, totals and hit or bucket fields from that same response. The content, id and
 * hits wrappers read the hits, and the nested-terms wrapper reads the aggregation buckets. The
 * second test shows when each wrapper parses hit ids as numbers. The content and id wrappers fail
 * as soon as they are built from a non-numeric id. The hits wrapper keeps the raw string and fails
 * only when its ids are asked for.
 */
package com.jalnelin.sherlock.client.response;

import java.io.IOException;
import java.util.List;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.ParseField;
import org.elasticsearch.common.xcontent.DeprecationHandler;
import org.elasticsearch.common.xcontent.NamedXContentRegistry;
import org.elasticsearch.common.xcontent.XContentParser;
import org.elasticsearch.common.xcontent.json.JsonXContent;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.bucket.nested.ParsedNested;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SearchQueryResponseTest {

    /**
     * Aggregation keys in the JSON have the form "type#name". SearchResponse.fromXContent uses the
     * type prefix ("nested", "sterms") to pick a registry entry and passes the part after '#' as
     * the name, so each prefix used in the JSON needs an entry here.
     */
    private static final NamedXContentRegistry REGISTRY = new NamedXContentRegistry(List.of(
            new NamedXContentRegistry.Entry(Aggregation.class, new ParseField("nested"),
                    (parser, name) -> ParsedNested.fromXContent(parser, (String) name)),
            new NamedXContentRegistry.Entry(Aggregation.class, new ParseField("sterms"),
                    (parser, name) -> ParsedStringTerms.fromXContent(parser, (String) name))));

    private static SearchResponse response(String hits) throws IOException {
        // Puts the given hits into a full response with fixed numbers that the tests assert: a
        // total of 42 hits and one nested aggregation "people" with doc_count 5. That aggregation
        // holds string terms "ids" with buckets "11" (3 docs) and "12" (2 docs).
        String json = "{\"took\":3,\"timed_out\":false,"
                + "\"_shards\":{\"total\":1,\"successful\":1,\"skipped\":0,\"failed\":0},"
                + "\"hits\":{\"total\":{\"value\":42,\"relation\":\"eq\"},\"max_score\":2.5,\"hits\":[" + hits + "]},"
                + "\"aggregations\":{\"nested#people\":{\"doc_count\":5,\"sterms#ids\":{\"doc_count_error_upper_bound\":0,"
                + "\"sum_other_doc_count\":0,\"buckets\":[{\"key\":\"11\",\"doc_count\":3},{\"key\":\"12\",\"doc_count\":2}]}}}}";
        try (XContentParser parser = JsonXContent.jsonXContent.createParser(
                REGISTRY, DeprecationHandler.THROW_UNSUPPORTED_OPERATION, json)) {
            return SearchResponse.fromXContent(parser);
        }
    }

    private static String hit(String id, float score, String canonicalId) {
        // canonicalId is spliced in unquoted, so it becomes a JSON number; source key and title
        // sit in a nested "source" object inside _source.
        return "{\"_index\":\"content-v1-bbc\",\"_type\":\"_doc\",\"_id\":\"" + id + "\",\"_score\":" + score
                + ",\"_source\":{\"canonical_id\":" + canonicalId + ",\"source\":{\"key\":\"bbc\",\"title\":\"BBC\"}}}";
    }

    @Test
    public void readsResultsIdsAndTotals() throws IOException {
        // The second canonical id, 8000000000, is above the int maximum of 2147483647, so the
        // check at the end shows it is read as a long without truncation.
        SearchResponse response = response(hit("7", 2.5f, "70") + "," + hit("8", 1.5f, "8000000000"));

        ContentSearchQueryResponse content = ContentSearchQueryResponse.from(response);
        assertEquals(List.of(7L, 8L), content.getIds());
        // The total is hits.total.value (42), not the number of hits returned (2).
        assertEquals(42, content.getTotalResults());
        ContentResult first = content.getResults().get(0);
        assertEquals(70, first.getCanonicalId());
        assertEquals(2.5f, first.getScore(), 0);
        assertEquals("bbc", first.getSource());
        assertEquals("BBC", first.getTitle());
        assertEquals(8_000_000_000L, content.getResults().get(1).getCanonicalId());

        assertEquals(List.of(7L, 8L), IdSearchQueryResponse.from(response).getIds());
        HitsSearchQueryResponse hits = HitsSearchQueryResponse.from(response);
        assertEquals(List.of(7L, 8L), hits.getIds());
        assertEquals(42, hits.getTotalResults());

        // This wrapper takes its ids from the bucket keys "11" and "12", not the hit _ids. Its
        // total is the nested doc_count 5 instead of 42, and each result carries its bucket's doc
        // count, 3 for the first.
        NestedTermsAggregationQueryResponse aggregation = NestedTermsAggregationQueryResponse.from(response);
        assertEquals(List.of(11L, 12L), aggregation.getIds());
        assertEquals(5, aggregation.getTotalResults());
        assertEquals(3, aggregation.getResults().get(0).getDocCount());
    }

    @Test
    public void refusesNonNumericHitIds() throws IOException {
        SearchResponse response = response(hit("abc", 1f, "1"));

        assertThrows(NumberFormatException.class, () -> ContentSearchQueryResponse.from(response));
        assertThrows(NumberFormatException.class, () -> IdSearchQueryResponse.from(response));
        // Building the hits wrapper does not parse ids, so it succeeds and keeps "abc" until
        // getIds is called.
        HitsSearchQueryResponse hits = HitsSearchQueryResponse.from(response);
        assertEquals("abc", hits.getResults().get(0).getId());
        assertThrows(NumberFormatException.class, hits::getIds);
    }
}
