/*
 * Runs query text through SmartSearchParser and reads its influencers back as "field=value"
 * strings via the terms helper. Series, episode and year hints are found regardless of case, and a
 * number after "series" counts as the series, not a year. A bare year gives a year hint without
 * the container-title boost, and plain text with other numbers gives no hints.
 */
package com.jalnelin.sherlock.client.search;

import com.jalnelin.sherlock.client.Json;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SmartSearchParserTest {

    private final ContentMapping content = new ContentMapping();

    /**
     * Assumes each influencer is a term query on one field with an integer value, and takes its
     * first field name and value.
     */
    private static List<String> terms(SmartSearchParser parser) {
        return parser.getInfluencers().stream()
                .map(Parameter::getQuery)
                .map(query -> Json.of(query).get("term"))
                .map(term -> term.fieldNames().next() + "=" + term.elements().next().get("value").asInt())
                .collect(Collectors.toList());
    }

    @Test
    public void readsSeriesEpisodeAndYearHints() {
        SmartSearchParser parser = new SmartSearchParser("Doctor Who SEASON 2 episode 5 2006", content);
        assertEquals(List.of("series_number=2", "episode_number=5", "year=2006"), terms(parser));
        assertTrue(parser.shouldBoostContainerTitle());

        SmartSearchParser seriesOnly = new SmartSearchParser("blue planet series 2001", content);
        assertEquals(List.of("series_number=2001"), terms(seriesOnly));

        SmartSearchParser yearOnly = new SmartSearchParser("blue planet 2001", content);
        assertEquals(List.of("year=2001"), terms(yearOnly));
        assertFalse(yearOnly.shouldBoostContainerTitle());
    }

    @Test
    public void findsNoHintsInPlainText() {
        // Neither 1800 nor 21000 is read as a hint, so there are no influencers and no container
        // boost.
        SmartSearchParser parser = new SmartSearchParser("news at 1800 and 21000", content);
        assertTrue(parser.getInfluencers().isEmpty());
        assertFalse(parser.shouldBoostContainerTitle());
    }
}
