/*
 * Checks the Elasticsearch JSON that parameters produce, by rendering each query through Json and
 * reading fixed paths. It covers optional search clauses, negation and double negation, bool
 * parameters with one clause or one clause per value, builder isolation after build, and inclusive
 * range bounds. One ContentMapping and a version-1 content index serve every test.
 */
package com.jalnelin.sherlock.client.parameter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.jalnelin.sherlock.client.Json;
import com.jalnelin.sherlock.client.helpers.OccurrenceClause;
import com.jalnelin.sherlock.client.search.SearchQuery;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import java.time.Instant;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParameterTest {

    private final ContentMapping content = new ContentMapping();
    private final SherlockIndex index = new SherlockIndex("content", 1, content.getRootMapping());

    /**
     * A searcher added to a query lands as the first must clause of the outer bool, so this
     * returns that clause's inner bool.
     */
    private JsonNode searchFor(BoolParameter parameter) {
        return Json.of(SearchQuery.builder().withIndex(index).addSearcher(parameter).build().toEsQueryBuilder())
                .at("/bool/must/0/bool");
    }

    @Test
    public void addsTheOptionalSearchClausesOnlyWhenAsked() {
        // The value is 100 characters: 11 for "Doctor Who " plus 89; the second query adds one
        // more, making 101, and the test expects no prefix clause there although withPrefix is
        // called.
        String longest = "Doctor Who " + Strings.repeat("x", 89);
        JsonNode all = Json.of(SearchParameter.builder()
                .withMapping(content.getTitle()).withExactMapping(content.getTitleExact())
                .withValue(longest).withPrefix().withFuzziness().build().getQuery()).at("/dis_max/queries");
        // With exact mapping, prefix and fuzziness, the dis_max holds five clauses.
        assertEquals(5, all.size());
        // The prefix value is lower-cased while the exact keyword keeps the original case.
        assertEquals(longest.toLowerCase(), all.findValue("prefix").get("title").get("value").asText());
        assertEquals("AUTO", all.findValue("fuzziness").asText());
        assertEquals(longest, all.findValue("title.exact").get("value").asText());

        JsonNode plain = Json.of(SearchParameter.builder()
                .withMapping(content.getTitle()).withValue(longest + "x").withPrefix().build().getQuery())
                .at("/dis_max/queries");
        assertEquals(2, plain.size());
        assertTrue(plain.at("/0").has("match"));
        assertTrue(plain.at("/1").has("match_phrase"));
    }

    @Test
    public void negatesUnderMustNotAndBack() {
        JsonNode negated = Json.of(TermParameter.not(content.getSeriesNumber(), 2).getQuery());
        assertEquals(2, negated.at("/bool/must_not/0/term/series_number/value").asInt());

        JsonNode searchNegated = Json.of(SearchParameter.not(content.getTitle(), "news").getQuery());
        assertTrue(searchNegated.at("/bool/must_not/0").has("dis_max"));

        // not() negates once and negate() flips it back, so the query is a plain terms query with
        // no bool wrapper.
        JsonNode twice = Json.of(TermsParameter.not(content.getSeriesNumber(), List.of(2)).negate().getQuery());
        assertTrue(twice.has("terms"));
    }

    @Test
    public void combinesParametersUnderOneClauseWithMinimumShouldMatch() {
        // Both parameters go under should with a minimum_should_match of 1, so either match
        // suffices and no must clause appears.
        JsonNode bool = searchFor(new SingleClauseBoolParameter(content.getRootMapping(), List.of(
                TermParameter.of(content.getSeriesNumber(), 1),
                TermParameter.of(content.getTitleExact(), "Doctor Who")), OccurrenceClause.SHOULD, 1));

        assertEquals(2, bool.get("should").size());
        assertEquals("1", bool.get("minimum_should_match").asText());
        assertFalse(bool.has("must"));
    }

    @Test
    public void putsEachValueOfOneMappingUnderItsOwnClause() {
        // Each value gets its own clause: 1 under must, 2 under must_not, each as a term query on
        // series_number.
        JsonNode bool = searchFor(SingleMappingBoolParameter.builder(content.getSeriesNumber())
                .addValue(1, OccurrenceClause.MUST)
                .addValue(2, OccurrenceClause.MUST_NOT)
                .build());

        assertEquals(1, bool.at("/must/0/term/series_number/value").asInt());
        assertEquals(2, bool.at("/must_not/0/term/series_number/value").asInt());
    }

    @Test
    public void keepsWhatABuilderHeldWhenItBuilt() {
        // Building must copy the builder's state: adding a second value afterwards and building
        // again leaves the first parameter with one must clause.
        SingleMappingBoolParameter.Builder<Integer> values = SingleMappingBoolParameter.builder(content.getSeriesNumber())
                .addValue(1, OccurrenceClause.MUST);
        BoolParameter first = values.build();
        values.addValue(2, OccurrenceClause.MUST).build();
        assertEquals(1, searchFor(first).get("must").size());

        SingleClauseBoolParameter.Builder parameters = SingleClauseBoolParameter.builder(content.getRootMapping(), OccurrenceClause.MUST)
                .addParameter(TermParameter.of(content.getSeriesNumber(), 1));
        SingleClauseBoolParameter built = parameters.build();
        parameters.addParameter(TermParameter.of(content.getEpisodeNumber(), 2)).build();
        assertEquals(1, built.getParameters().size());
    }

    @Test
    public void rangesFromAndToTheValueInclusively() {
        // A fixed instant keeps the JSON comparison stable.
        Instant now = Instant.parse("2026-01-02T03:04:05Z");
        JsonNode from = Json.of(RangeParameter.from(content.getLocations().getAvailabilityEnd(), now).getQuery())
                .at("/range/locations.availability_end");
        assertEquals(now, Instant.parse(from.get("from").asText()));
        // from() sets only the lower bound, inclusive; to() mirrors it with only an inclusive
        // upper bound.
        assertTrue(from.get("to").isNull());
        assertTrue(from.get("include_lower").asBoolean());

        JsonNode to = Json.of(RangeParameter.to(content.getLocations().getAvailabilityStart(), now).getQuery())
                .at("/range/locations.availability_start");
        assertEquals(now, Instant.parse(to.get("to").asText()));
        assertTrue(to.get("from").isNull());
        assertTrue(to.get("include_upper").asBoolean());
    }
}
