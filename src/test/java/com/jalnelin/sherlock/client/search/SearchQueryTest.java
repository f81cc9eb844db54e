/*
 * Checks how SearchQuery.Builder turns parameters into one Elasticsearch bool query. Searchers and
 * queriers go under must, filters under filter and influencers under should. Within each role,
 * clauses are grouped by mapping: an object field gets its own bool, a nested field a nested query
 * and a root field sits directly. Further tests cover building the same builder twice, index names
 * per source, the null-index failure, and the default content searcher with smart search hints on
 * and off.
 */
package com.jalnelin.sherlock.client.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableSet;
import com.jalnelin.sherlock.client.Json;
import com.jalnelin.sherlock.client.parameter.ExistParameter;
import com.jalnelin.sherlock.client.parameter.SearchParameter;
import com.jalnelin.sherlock.client.parameter.TermParameter;
import com.jalnelin.sherlock.client.parameter.TermsParameter;
import com.jalnelin.sherlock.client.scoring.QueryWeighting;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import java.util.List;

import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SearchQueryTest {

    private final ContentMapping content = new ContentMapping();
    private final SherlockIndex index = new SherlockIndex("content", 1, content.getRootMapping());

    @Test
    public void composesOneBoolQueryWithClausesUnderTheirMappings() {
        // The builder calls map to clause positions: addSearcher gives must/0, the two filters
        // give filter/0 and filter/1, addInfluencer gives should/0 and addQuerier gives must/1.
        SearchQuery query = SearchQuery.builder()
                .withIndex(index)
                .addSearcher(SearchParameter.of(content.getContainer().getTitle(), "who"))
                .addFilter(TermsParameter.of(content.getPeople().getName(), List.of("tennant")))
                .addFilter(TermParameter.of(content.getSeriesNumber(), 3))
                .addInfluencer(ExistParameter.exists(content.getYear()))
                .addQuerier(SearchParameter.of(content.getDescription(), "doctor"))
                .build();

        JsonNode bool = Json.of(query.toEsQueryBuilder()).get("bool");

        // An object field's clauses are grouped in a bool of their own.
        assertEquals("who", bool.at("/must/0/bool/must/0/dis_max/queries/0/match/container.title/query").asText());
        // A nested field's clauses run in a nested query at its path.
        assertEquals("people", bool.at("/filter/0/nested/path").asText());
        // Inside the nested query the terms clause sits under must, even though it was added as a
        // filter.
        assertEquals("tennant", bool.at("/filter/0/nested/query/bool/must/0/terms/people.name/0").asText());
        // A root field's clause sits directly under its role's clause.
        assertEquals(3, bool.at("/filter/1/term/series_number/value").asInt());
        assertEquals("year", bool.at("/should/0/bool/should/0/exists/field").asText());
        // The influencer group carries a boost of 20 on its inner bool.
        assertEquals(20.0, bool.at("/should/0/bool/boost").asDouble(), 0);
        // A querier ends up wrapped in two levels of dis_max around its match clause.
        assertEquals("doctor", bool.at("/must/1/dis_max/queries/0/dis_max/queries/0/match/description/query").asText());
    }

    @Test
    public void findsSubFieldsAndOrsRepeatedValuesOfOneField() {
        // The sub-field title.exact resolves to its dotted name. The two values for episode_number
        // are ORed in one should bool rather than added as two filters that would both have to
        // match.
        JsonNode bool = Json.of(SearchQuery.builder()
                .withIndex(index)
                .addFilter(TermParameter.of(content.getTitleExact(), "Doctor Who"))
                .addFilter(TermParameter.of(content.getEpisodeNumber(), 1))
                .addFilter(TermParameter.of(content.getEpisodeNumber(), 2))
                .build()
                .toEsQueryBuilder()).get("bool");

        assertEquals("Doctor Who", bool.at("/filter/0/term/title.exact/value").asText());
        JsonNode episodes = bool.at("/filter/1/bool/should");
        assertEquals(2, episodes.size());
        // Compared as sets, since the order of the two should clauses is not part of the contract
        // checked here.
        assertEquals(ImmutableSet.of(1, 2), ImmutableSet.of(
                episodes.at("/0/term/episode_number/value").asInt(),
                episodes.at("/1/term/episode_number/value").asInt()));
    }

    @Test
    public void keepsWhatTheBuilderHeldWhenItBuilt() {
        // The first build holds one filter. Later additions and a second build must not reach it,
        // so its filter count stays 1 and its sorts and aggregations stay empty.
        SearchQuery.Builder builder = SearchQuery.builder().withIndex(index)
                .addFilter(TermParameter.of(content.getSeriesNumber(), 3));
        SearchQuery first = builder.build();
        builder.addFilter(TermParameter.of(content.getEpisodeNumber(), 1))
                .addSort(content.getYear(), SortOrder.DESC)
                .addAggregation(AggregationBuilders.nested("people", "people"))
                .build();

        assertEquals(1, Json.of(first.toEsQueryBuilder()).at("/bool/filter").size());
        assertTrue(first.getSorting().isEmpty());
        assertTrue(first.getAggregations().isEmpty());
    }

    @Test
    public void namesOneIndexPerSourceOrTheWildcard() {
        // With no sources the single index name is the wildcard "content-v1-*"; with sources there
        // is one name per source, such as "content-v1-bbc".
        assertEquals(ImmutableSet.of("content-v1-*"),
                SearchQuery.builder().withIndex(index).build().getIndexNames());
        assertEquals(ImmutableSet.of("content-v1-bbc", "content-v1-itv"),
                SearchQuery.builder().withIndex(index, ImmutableSet.of("bbc", "itv")).build().getIndexNames());
    }

    @Test
    public void refusesToBuildWithoutAnIndex() {
        assertThrows(NullPointerException.class, () -> SearchQuery.builder().build());
    }

    @Test
    public void searchesContentByDefaultWithSmartSearchHints() {
        // Smart search is on by default here, and the default content weighting wraps the result
        // in a function_score.
        JsonNode query = Json.of(SearchQuery.getDefaultContentQuerySearcher("doctor who series 3", content)
                .withIndex(index)
                .withQueryWeighting(QueryWeighting.defaultContentQueryWeighting(index, content))
                .build()
                .toEsQueryBuilder());

        JsonNode bool = query.at("/function_score/query/bool");
        // findValue returns the first "nested" field met in a depth-first walk, so this is the
        // people clause wherever it sits in the bool.
        JsonNode nested = bool.findValue("nested");
        assertEquals("people", nested.get("path").asText());
        assertEquals("avg", nested.get("score_mode").asText());
        assertEquals(4.0, nested.at("/query/bool/should/0/dis_max/boost").asDouble(), 0);
        assertEquals("doctor who series 3", nested.findValue("people.name").get("query").asText());
        // The hint "series 3" becomes a term influencer series_number = 3 in the first should
        // clause.
        assertEquals(3, bool.at("/should/0/bool/should/0/term/series_number/value").asInt());
        // A series number boosts the container title over the content title.
        assertEquals(6.0, bool.findValue("container.title").get("boost").asDouble(), 0);
        // Here title gets boost 3 against 6 for container.title; with hints off, title gets 6 and
        // container.title 1.
        assertEquals(3.0, bool.findValue("title").get("boost").asDouble(), 0);
        // The default content weighting produces five scoring functions.
        assertEquals(5, query.at("/function_score/functions").size());
    }

    @Test
    public void searchesContentWithoutHintsWhenSmartSearchIsOff() {
        // Passing false turns off the hints, so there are no should influencers, and an
        // exact-title term clause is still present.
        JsonNode bool = Json.of(SearchQuery.getDefaultContentQuerySearcher("doctor who series 3", content, false)
                .withIndex(index)
                .build()
                .toEsQueryBuilder()).get("bool");

        assertFalse(bool.has("should"));
        assertEquals(6.0, bool.findValue("title").get("boost").asDouble(), 0);
        assertEquals(1.0, bool.findValue("container.title").get("boost").asDouble(), 0);
        assertTrue(bool.findValue("title.exact").has("value"));
    }
}
