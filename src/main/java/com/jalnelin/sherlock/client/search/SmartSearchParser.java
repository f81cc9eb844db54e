package com.jalnelin.sherlock.client.search;

import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.client.parameter.TermParameter;
import com.jalnelin.sherlock.common.mapping.ContentMapping;
import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads hints in a search text, whatever their case: "series N" or "season N", "episode N" and a
 * year from 1900 to 2099 standing on its own. Each becomes a term influencer on its content field.
 */
public class SmartSearchParser {

    private static final Pattern SERIES = Pattern.compile("\\b(?:series|season)\\s+(\\d{1,9})\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern EPISODE = Pattern.compile("\\bepisode\\s+(\\d{1,9})\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern YEAR = Pattern.compile("\\b(?:19|20)\\d\\d\\b");

    private final List<Parameter> influencers = new ArrayList<>();
    private final boolean boostContainerTitle;

    public SmartSearchParser(String query, ContentMapping contentMapping) {
        // A number read as a series or episode is taken out of the text, so it is not read as a
        // year as well.
        String rest = addNumberInfluencer(SERIES, query, contentMapping.getSeriesNumber());
        rest = addNumberInfluencer(EPISODE, rest, contentMapping.getEpisodeNumber());
        // The rest of a query that names a series or episode most likely names the programme.
        this.boostContainerTitle = !influencers.isEmpty();
        Matcher year = YEAR.matcher(rest);
        if (year.find()) {
            influencers.add(TermParameter.of(contentMapping.getYear(), Integer.parseInt(year.group())));
        }
    }

    private String addNumberInfluencer(Pattern pattern, String text, ChildTypeMapping<Integer> mapping) {
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        influencers.add(TermParameter.of(mapping, Integer.parseInt(matcher.group(1))));
        return text.substring(0, matcher.start()) + " " + text.substring(matcher.end());
    }

    public List<Parameter> getInfluencers() {
        return influencers;
    }

    public boolean shouldBoostContainerTitle() {
        return boostContainerTitle;
    }
}
