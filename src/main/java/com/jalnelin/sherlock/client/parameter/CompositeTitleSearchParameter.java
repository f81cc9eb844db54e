/*
 * Wraps one SearchParameter on a title text field and its exact keyword, with fuzziness on, and
 * hands its query back unchanged. Factory methods pick the content title or the title of the
 * container, series or children mapping. The builder sets only one multiplier, applied to four
 * fixed boosts when the parameter is built.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.mapping.ContentMapping;
import com.jalnelin.sherlock.common.type.KeywordMapping;
import com.jalnelin.sherlock.common.type.TextMapping;

import org.elasticsearch.index.query.QueryBuilder;

/**
 * Fuzzy text search on a title, with an exact match on its keyword field. Its clause boosts are
 * {@link SearchParameter}'s defaults scaled by one relative boost.
 */
public final class CompositeTitleSearchParameter extends SingleValueParameter<String> {

    private final SearchParameter searchParameter;

    private CompositeTitleSearchParameter(Builder builder) {
        super(builder.title, builder.query);
        // Each boost is its base times this factor; with 2, keyword is 2, phrase 2.5, exact match
        // 16 and fuzziness 1.5, so their ratios stay the same for any non-zero factor.
        float relativeBoost = builder.relativeDefaultBoost;
        this.searchParameter = SearchParameter.builder()
                .withMapping(builder.title)
                .withExactMapping(builder.exactTitle)
                .withValue(builder.query)
                .withFuzziness()
                .withKeywordBoost(1F * relativeBoost)
                .withPhraseBoost(1.25F * relativeBoost)
                .withExactMatchBoost(8F * relativeBoost)
                .withFuzzinessBoost(0.75F * relativeBoost)
                .build();
    }

    public static Builder forContentTitle(String query, ContentMapping contentMapping) {
        return new Builder(query, contentMapping.getTitle(), contentMapping.getTitleExact());
    }

    public static Builder forContainerTitle(String query, ContentMapping contentMapping) {
        return forTitleOf(query, contentMapping.getContainer());
    }

    public static Builder forSeriesTitle(String query, ContentMapping contentMapping) {
        return forTitleOf(query, contentMapping.getSeries());
    }

    public static Builder forChildTitle(String query, ContentMapping contentMapping) {
        return forTitleOf(query, contentMapping.getChildren());
    }

    /**
     * TitledMapping supplies that object's own title and title.exact fields, such as series.title
     * and series.title.exact.
     */
    private static Builder forTitleOf(String query, ContentMapping.TitledMapping titledMapping) {
        return new Builder(query, titledMapping.getTitle(), titledMapping.getTitleExact());
    }

    @Override
    public QueryBuilder getSpecificQuery(String name) {
        // All clause building and boosting happens in the inner SearchParameter, made once in the
        // constructor and reused on every call.
        return searchParameter.getSpecificQuery(name);
    }

    public static final class Builder {
        private final String query;
        private final TextMapping title;
        private final KeywordMapping<String> exactTitle;
        /**
         * 1 leaves the default boosts as they are.
         */
        private float relativeDefaultBoost = 1F;

        private Builder(String query, TextMapping title, KeywordMapping<String> exactTitle) {
            this.query = query;
            this.title = title;
            this.exactTitle = exactTitle;
        }

        public Builder withRelativeDefaultBoosts(float relativeDefaultBoost) {
            this.relativeDefaultBoost = relativeDefaultBoost;
            return this;
        }

        public CompositeTitleSearchParameter build() {
            return new CompositeTitleSearchParameter(this);
        }
    }
}
