/*
 * Builds a weighted full-text search on one text field as an Elasticsearch dis_max query. The
 * Builder collects the mapping, the query string and the boosts for each clause, with defaults.
 * The private constructor copies them and reduces the optional exact mapping to its field name.
 * getSpecificQuery always adds a match and a match_phrase clause, and adds the prefix, fuzzy and
 * exact term clauses only when their settings are non-null. Since dis_max scores a document mainly
 * by its best clause, the boosts decide which kind of hit ranks highest.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.KeywordMapping;
import com.jalnelin.sherlock.common.type.TextMapping;

import javax.annotation.Nullable;

import org.elasticsearch.common.unit.Fuzziness;
import org.elasticsearch.index.query.DisMaxQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.PrefixQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public final class SearchParameter extends SingleValueParameter<String> {

    /**
     * Field name of the optional keyword mapping; when it is null, no exact term clause is added.
     */
    @Nullable
    private final String exactName;
    /**
     * Boost for the plain match clause; null leaves that clause at Elasticsearch's default weight.
     */
    @Nullable
    private final Float keywordBoost;
    @Nullable
    private final Float phraseBoost;
    @Nullable
    private final Float exactMatchBoost;
    /**
     * Null turns the fuzzy clause off, and fuzzinessBoost and fuzzinessPrefixLength are then
     * ignored.
     */
    @Nullable
    private final Fuzziness fuzziness;
    @Nullable
    private final Float fuzzinessBoost;
    @Nullable
    private final Integer fuzzinessPrefixLength;
    /**
     * Null turns the prefix clause off.
     */
    @Nullable
    private final Float prefixBoost;

    private SearchParameter(Builder builder) {
        super(builder.mapping, builder.value, builder.boost, builder.negated);
        // Only the exact mapping's field name is kept, because the exact term clause targets that
        // field rather than the name passed to getSpecificQuery.
        this.exactName = builder.exactMapping == null ? null : builder.exactMapping.getFullyQualifiedName();
        this.keywordBoost = builder.keywordBoost;
        this.phraseBoost = builder.phraseBoost;
        this.exactMatchBoost = builder.exactMatchBoost;
        this.fuzziness = builder.fuzziness;
        this.fuzzinessBoost = builder.fuzzinessBoost;
        this.fuzzinessPrefixLength = builder.fuzzinessPrefixLength;
        this.prefixBoost = builder.prefixBoost;
    }

    /**
     * Static accessor to create a simple SearchParameter
     * @param key TextMapping to search against
     * @param value query String
     * @return SearchParameter with provided Mapping and query String
     */
    public static SearchParameter of(TextMapping key, String value) {
        return SearchParameter.builder().withMapping(key).withValue(value).build();
    }

    /**
     * Static accessor to create a negated simple SearchParameter
     * @param key TextMapping to search against
     * @param value query String
     * @return Negated SearchParameter with provided Mapping and query String
     */
    public static SearchParameter not(TextMapping key, String value) {
        return SearchParameter.builder().withMapping(key).withValue(value).withNegated().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every clause targets fullyQualifiedName except the exact term clause, which uses exactName.
     * With the Builder defaults, a value such as "red shoe" yields a match clause with boost 1 and
     * a match_phrase clause with boost 1.25. Only if an exact mapping was set does it also yield a
     * term clause with boost 8, so an exact keyword hit is weighted eight times a plain match.
     */
    @Override
    public QueryBuilder getSpecificQuery(String fullyQualifiedName) {
        DisMaxQueryBuilder disMaxQuery = QueryBuilders.disMaxQuery();

        QueryBuilder matchQuery = QueryBuilders.matchQuery(fullyQualifiedName, getValue());

        if (keywordBoost != null) {
            matchQuery.boost(keywordBoost);
        }
        disMaxQuery.add(matchQuery);

        QueryBuilder matchPhraseQuery = QueryBuilders.matchPhraseQuery(fullyQualifiedName, getValue());

        if (phraseBoost != null) {
            matchPhraseQuery.boost(phraseBoost);
        }
        disMaxQuery.add(matchPhraseQuery);

        // Values longer than 100 characters skip the prefix clause, so a 101-character string gets
        // only the other clauses. The value is lowercased here because a prefix query, unlike
        // match, does not analyze its input.
        if (prefixBoost != null && getValue().length() <= 100) {
            PrefixQueryBuilder prefixQueryBuilder = QueryBuilders.prefixQuery(fullyQualifiedName, getValue().toLowerCase()).boost(prefixBoost);
            disMaxQuery.add(prefixQueryBuilder);
        }

        if (fuzziness != null) {
            // A second match clause, separate from the plain one, so that fuzzy hits carry their
            // own lower default boost of 0.75.
            MatchQueryBuilder fuzzinessQuery = QueryBuilders.matchQuery(fullyQualifiedName, getValue()).fuzziness(fuzziness);
            // With the default prefix length of 2, the first two characters must match exactly
            // before any edits are allowed.
            if (fuzzinessPrefixLength != null) {
                fuzzinessQuery.prefixLength(fuzzinessPrefixLength);
            }
            if (fuzzinessBoost != null) {
                fuzzinessQuery.boost(fuzzinessBoost);
            }
            disMaxQuery.add(fuzzinessQuery);
        }

        if (exactName != null) {
            QueryBuilder termQuery = QueryBuilders.termQuery(exactName, getValue());
            if (exactMatchBoost != null) {
                termQuery.boost(exactMatchBoost);
            }
            disMaxQuery.add(termQuery);
        }

        return disMaxQuery;
    }

    /**
     * Narrows the return type for callers; the cast throws ClassCastException unless the parent's
     * negate returns a SearchParameter.
     */
    @Override
    public SearchParameter negate() {
        return (SearchParameter) super.negate();
    }

    /**
     * A Builder utility class for {@link com.jalnelin.sherlock.client.parameter.SearchParameter}
     */
    public static final class Builder {
        /**
         * Fields left unset fall back to the defaults below, while mapping and value have no
         * default.
         */
        private TextMapping mapping;
        private KeywordMapping<String> exactMapping;
        private String value;
        /**
         * Overall boost handed to the parent together with the negated flag; null by default.
         */
        private Float boost;
        private Float keywordBoost = 1F;
        private Float phraseBoost = 1.25F;
        private Float exactMatchBoost = 8F;
        /**
         * Fuzzy and prefix clauses start off, and withFuzziness() or withPrefix() turns them on.
         */
        private Fuzziness fuzziness = null;
        private Float fuzzinessBoost = 0.75F;
        private Integer fuzzinessPrefixLength = 2;
        private Float prefixBoost = null;
        private boolean negated = false;

        private Builder() {
        }

        public Builder withMapping(TextMapping mapping) {
            this.mapping = mapping;
            return this;
        }

        /**
         * Null leaves out the exact term clause.
         */
        public Builder withExactMapping(@Nullable KeywordMapping<String> mapping) {
            this.exactMapping = mapping;
            return this;
        }

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withBoost(@Nullable Float boost) {
            this.boost = boost;
            return this;
        }

        public Builder withKeywordBoost(@Nullable Float keywordBoost) {
            this.keywordBoost = keywordBoost;
            return this;
        }

        public Builder withPhraseBoost(@Nullable Float phraseBoost) {
            this.phraseBoost = phraseBoost;
            return this;
        }

        public Builder withExactMatchBoost(@Nullable Float exactMatchBoost) {
            this.exactMatchBoost = exactMatchBoost;
            return this;
        }

        /**
         * Turns on fuzzy matching with Fuzziness.AUTO, which lets the number of allowed edits
         * depend on term length.
         */
        public Builder withFuzziness() {
            this.fuzziness = Fuzziness.AUTO;
            return this;
        }

        /**
         * Passing null turns fuzzy matching back off.
         */
        public Builder withFuzziness(@Nullable Fuzziness fuzziness) {
            this.fuzziness = fuzziness;
            return this;
        }

        public Builder withFuzzinessBoost(@Nullable Float fuzzinessBoost) {
            this.fuzzinessBoost = fuzzinessBoost;
            return this;
        }

        public Builder withFuzzinessPrefixLength(@Nullable Integer fuzzinessPrefixLength) {
            this.fuzzinessPrefixLength = fuzzinessPrefixLength;
            return this;
        }

        /**
         * Turns on the prefix clause with boost 1.
         */
        public Builder withPrefix() {
            return withPrefix(1F);
        }

        /**
         * Null turns the prefix clause off again.
         */
        public Builder withPrefix(@Nullable Float prefixBoost) {
            this.prefixBoost = prefixBoost;
            return this;
        }

        public Builder withNegated() {
            this.negated = true;
            return this;
        }

        /**
         * Each call creates a new SearchParameter from the builder's current settings, so one
         * builder can produce several parameters.
         */
        public SearchParameter build() {
            return new SearchParameter(this);
        }

    }
}
