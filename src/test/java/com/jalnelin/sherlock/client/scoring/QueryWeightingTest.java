/*
 * Builds a search for "who" on the title field with a QueryWeighting, renders it to JSON and
 * checks the resulting "function_score" object. Each weighting becomes one function, in the order
 * given, with its filter, and score mode, combine function and max boost map to score_mode,
 * boost_mode and max_boost. Further checks cover how popularContent scores documents that lack the
 * factor field, and which missing settings make the builders throw NullPointerException.
 */
package com.jalnelin.sherlock.client.scoring;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalnelin.sherlock.client.Json;
import com.jalnelin.sherlock.client.parameter.SearchParameter;
import com.jalnelin.sherlock.client.parameter.TermParameter;
import com.jalnelin.sherlock.client.search.SearchQuery;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import org.elasticsearch.common.lucene.search.function.CombineFunction;
import org.elasticsearch.common.lucene.search.function.FieldValueFactorFunction.Modifier;
import org.elasticsearch.common.lucene.search.function.FunctionScoreQuery.ScoreMode;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class QueryWeightingTest {

    private final ContentMapping content = new ContentMapping();
    private final SherlockIndex index = new SherlockIndex("content", 1, content.getRootMapping());

    /**
     * Every test goes through this: one searcher plus the given weighting, built and turned into
     * JSON, returning only the function_score node.
     */
    private JsonNode scoredSearch(QueryWeighting weighting) {
        return Json.of(SearchQuery.builder()
                .withIndex(index)
                .addSearcher(SearchParameter.of(content.getTitle(), "who"))
                .withQueryWeighting(weighting)
                .build()
                .toEsQueryBuilder()).get("function_score");
    }

    @Test
    public void wrapsTheQueryInAFunctionScore() {
        // One weighting of each kind; their order here fixes their positions 0 to 3 in the
        // functions array checked below.
        JsonNode functionScore = scoredSearch(QueryWeighting.builder()
                .withWeightings(
                        ConstantValueWeighting.of(2f),
                        FixedFilterParameterWeighting.of(index, TermParameter.of(content.getSeriesNumber(), 1), 0.5f),
                        GaussDecayFilterParameterWeighting.builder().withIndex(index).withMapping(content.getYear())
                                .withOrigin(2000).withScale(5).withDecay(0.5).withWeight(1f).build(),
                        LinearDecayFilterParameterWeighting.builder().withIndex(index)
                                .withMapping(content.getBroadcastTransmissionStartTimes())
                                .withOrigin("now").withScale("7d").withDecay(0.5).withWeight(1f).build())
                .withScoreMode(ScoreMode.MAX)
                .withCombineFunction(CombineFunction.SUM)
                .withMaxBoost(4f)
                .build());

        // The original query survives under function_score.query, with the title searcher as a
        // dis_max in the first must clause.
        assertTrue(functionScore.at("/query/bool/must/0").has("dis_max"));
        JsonNode functions = functionScore.get("functions");
        assertEquals(2.0, functions.at("/0/weight").asDouble(), 0);
        // The constant weighting applies to every document through a match_all filter.
        assertTrue(functions.at("/0/filter").has("match_all"));
        // The fixed weighting's TermParameter becomes a bool filter on series_number = 1, so only
        // matching documents get its 0.5 weight.
        assertEquals(1, functions.at("/1/filter/bool/filter/0/term/series_number/value").asInt());
        assertEquals(2000, functions.at("/2/gauss/year/origin").asInt());
        // The decay function is filtered to documents that have a year, so those without one get
        // nothing from it instead of a decayed score.
        assertEquals("year", functions.at("/2/filter/bool/filter/0/exists/field").asText());
        // Date decay takes its origin and scale as strings such as "now" and "7d", unlike the
        // numeric gauss settings.
        assertEquals("7d", functions.at("/3/linear/broadcast_transmission_start_times/scale").asText());
        assertEquals("max", functionScore.get("score_mode").asText());
        // CombineFunction.SUM is written as boost_mode, which sets how the function score merges
        // with the query score.
        assertEquals("sum", functionScore.get("boost_mode").asText());
        assertEquals(4.0, functionScore.get("max_boost").asDouble(), 0);
    }

    @Test
    public void scoresDocumentsMissingTheFactorFieldOnlyWithASubstitute() {
        // With a substitute of 10, the function covers all documents and field_value_factor scores
        // a document lacking the field as if it held 10.
        JsonNode substituted = scoredSearch(QueryWeighting.builder()
                .withWeighting(Weightings.popularContent(1f, 10L, index, content))
                .withScoreMode(ScoreMode.SUM).withCombineFunction(CombineFunction.MULTIPLY).build())
                .at("/functions/0");
        assertTrue(substituted.get("filter").has("match_all"));
        assertEquals(10.0, substituted.at("/field_value_factor/missing").asDouble(), 0);

        // Without a substitute, the function is limited by an exists filter on max_number_of_votes
        // and has no missing value, so such documents get no score from it.
        JsonNode unsubstituted = scoredSearch(QueryWeighting.builder()
                .withWeighting(Weightings.popularContent(1f, index, content))
                .withScoreMode(ScoreMode.SUM).withCombineFunction(CombineFunction.MULTIPLY).build())
                .at("/functions/0");
        assertEquals("max_number_of_votes", unsubstituted.at("/filter/bool/filter/0/exists/field").asText());
        assertTrue(unsubstituted.at("/field_value_factor/missing").isMissingNode());
    }

    @Test
    public void refusesToBuildWithoutRequiredSettings() {
        // A QueryWeighting needs both a score mode and a combine function; leaving out either one
        // throws.
        assertThrows(NullPointerException.class,
                () -> QueryWeighting.builder().withCombineFunction(CombineFunction.SUM).build());
        assertThrows(NullPointerException.class,
                () -> QueryWeighting.builder().withScoreMode(ScoreMode.SUM).build());
        // Index, mapping and weight alone are not enough for a field-value-factor weighting; the
        // decay builder below also fails without origin and scale, and a fixed weighting refuses a
        // null weight.
        assertThrows(NullPointerException.class, () -> FieldValueFactorFilterParameterWeighting.builder()
                .withIndex(index).withMapping(content.getNumberOfBroadcasts()).withWeight(1f).build());
        assertThrows(NullPointerException.class, () -> ExponentialDecayFilterParameterWeighting.builder()
                .withIndex(index).withMapping(content.getYear()).withDecay(0.5).withWeight(1f).build());
        assertThrows(NullPointerException.class,
                () -> FixedFilterParameterWeighting.of(index, TermParameter.of(content.getYear(), 1), null));
    }
}
