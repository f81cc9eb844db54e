/*
 * Describes one content search: parameters grouped into queriers, searchers, filters and
 * influencers, each keyed by parameter name, plus aggregations, sorting, paging, an optional
 * scoring weighting and the index to search. A Builder gathers these values and build() copies
 * them into the query. toEsQueryBuilder passes each group to its own helper, which adds clauses to
 * one shared bool query, and wraps that in a function score query when a weighting is set.
 * getIndexNames picks the concrete index names to hit, and getDefaultContentQuerySearcher returns
 * a preset builder for free-text content search.
 */
package com.jalnelin.sherlock.client.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.helpers.FilterHelper;
import com.jalnelin.sherlock.client.helpers.InfluencerHelper;
import com.jalnelin.sherlock.client.helpers.QueryBuildHelper;
import com.jalnelin.sherlock.client.helpers.QueryHelper;
import com.jalnelin.sherlock.client.helpers.SearchHelper;
import com.jalnelin.sherlock.client.parameter.BoolParameter;
import com.jalnelin.sherlock.client.parameter.CompositeTitleSearchParameter;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.client.parameter.SearchParameter;
import com.jalnelin.sherlock.client.parameter.SingleValueParameter;
import com.jalnelin.sherlock.client.scoring.QueryWeighting;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;
import com.jalnelin.sherlock.common.type.SingleTypeMapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.sort.SortOrder;

public class SearchQuery {

    /**
     * HashMultimap keeps a set per name, so an equal parameter added twice under one name is
     * stored once, and iteration order isn't insertion order.
     */
    private final Multimap<String, Parameter> queriers;
    private final Multimap<String, Parameter> searchers;
    private final Multimap<String, Parameter> filters;
    private final Multimap<String, Parameter> influencers;
    private final List<AggregationBuilder> aggregations;
    @Nullable private final QueryWeighting queryWeighting;
    /**
     * Insertion order is sort priority: the first entry added sorts first.
     */
    private final LinkedHashMap<String, SortOrder> sorting;
    /**
     * The caller's value, 50 if withLimit was never called, or null if withLimit(null) was.
     */
    private final Integer limit;
    private final Integer offset;
    private final SherlockIndex index;
    /**
     * Null means every source is searched through the wildcard index name; see getIndexNames.
     */
    @Nullable private final Set<String> allowedSources;
    private final boolean consistentCrossShardRelevancyScoringEnabled;

    private SearchQuery(
        Builder builder
    ) {
        // The builder's collections are copied, so builder calls made after build() don't reach
        // this query.
        this.queriers = HashMultimap.create(builder.queriers);
        this.searchers = HashMultimap.create(builder.searchers);
        this.filters = HashMultimap.create(builder.filters);
        this.influencers = HashMultimap.create(builder.influencers);
        this.aggregations = new ArrayList<>(builder.aggregations);
        this.queryWeighting = builder.queryWeighting;
        this.sorting = new LinkedHashMap<>(builder.sorting);
        this.limit = builder.limit;
        this.offset = builder.offset;
        // Building without withIndex fails here with a NullPointerException whose message is
        // "index".
        this.index = Preconditions.checkNotNull(builder.index, "index");
        // Copied into an immutable set; null stays null, which getIndexNames treats differently
        // from an empty set.
        this.allowedSources = builder.allowedSources != null
            ? ImmutableSet.copyOf(builder.allowedSources)
            : null;
        this.consistentCrossShardRelevancyScoringEnabled = builder.consistentCrossShardRelevancyScoringEnabled;
    }

    public Multimap<String, Parameter> getQueriers() {
        return queriers;
    }

    public Multimap<String, Parameter> getSearchers() {
        return searchers;
    }

    public Multimap<String, Parameter> getFilters() {
        return filters;
    }

    public Multimap<String, Parameter> getInfluencers() {
        return influencers;
    }

    public List<AggregationBuilder> getAggregations() {
        return aggregations;
    }

    public LinkedHashMap<String, SortOrder> getSorting() {
        return sorting;
    }

    /**
     * The helpers run in a fixed order (search, filter, influencer, query), all writing into the
     * same bool builder; a helper with no parameters is skipped, so a query with no parameters
     * yields an empty bool query, which Elasticsearch treats as matching every document.
     */
    public QueryBuilder toEsQueryBuilder() {
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        ParentTypeMapping topLevelMapping = index.getMapping();
        List<QueryBuildHelper> queryHelpers = ImmutableList.of(
            new SearchHelper(topLevelMapping, searchers),
            new FilterHelper(topLevelMapping, filters),
            new InfluencerHelper(topLevelMapping, influencers),
            new QueryHelper(topLevelMapping, queriers)
        );
        for (QueryBuildHelper queryHelper : queryHelpers) {
            if (queryHelper.hasParameters()) {
                queryHelper.addQueries(boolQueryBuilder);
            }
        }
        // With a weighting, the bool query becomes the inner query of a function score query whose
        // functions come from the weighting in list order; score mode and boost mode are copied
        // across, and max boost is set only when present, so Elasticsearch's default applies
        // otherwise.
        if (queryWeighting != null) {
            FunctionScoreQueryBuilder scoredQueryBuilder = QueryBuilders
                .functionScoreQuery(
                    boolQueryBuilder,
                    queryWeighting.toFilterFunctionBuilders()
                );
            scoredQueryBuilder.scoreMode(queryWeighting.getScoreMode());
            scoredQueryBuilder.boostMode(queryWeighting.getCombineFunction());
            if (queryWeighting.getMaxBoost() != null) {
                scoredQueryBuilder.maxBoost(queryWeighting.getMaxBoost());
            }
            return scoredQueryBuilder;
        }
        return boolQueryBuilder;
    }

    public @Nullable Integer getLimit() {
        return limit;
    }

    public @Nullable Integer getOffset() {
        return offset;
    }

    public SherlockIndex getIndex() {
        return index;
    }

    /**
     * A non-null source set, even an empty one, goes to the per-source versioned names; only null
     * falls back to the single versioned wildcard name.
     */
    public Set<String> getIndexNames() {
        return allowedSources != null
            ? index.getVersionedIndexNameForSources(allowedSources)
            : ImmutableSet.of(index.getVersionedWildcardIndexName());
    }

    public boolean isConsistentCrossShardRelevancyScoringEnabled() {
        return consistentCrossShardRelevancyScoringEnabled;
    }

    public static Builder getDefaultContentQuerySearcher(String query, ContentMapping contentMapping) {
        return getDefaultContentQuerySearcher(query, contentMapping, true);
    }

    /**
     * Title starts with weight 6 and container title with 1; when the smart search parser asks for
     * a container boost they become 3 and 6, so container titles outrank content titles. The other
     * boosts are description 2, person name 4, character 2, and 1 for the container, series and
     * child fields.
     */
    public static Builder getDefaultContentQuerySearcher(String query, ContentMapping contentMapping, boolean smartSearch) {
        float titleWeighting = 6f;
        float containerTitleWeighting = 1f;
        List<Parameter> influencers = null;
        // With smartSearch false no parser runs and no influencers are added.
        if (smartSearch) {
            SmartSearchParser smartSearchParser = new SmartSearchParser(query, contentMapping);
            influencers = smartSearchParser.getInfluencers();
            if (smartSearchParser.shouldBoostContainerTitle()) {
                containerTitleWeighting = 6f;
                titleWeighting = 3f;
            }
        }
        // All ten parameters are queriers that search the same raw query text across different
        // fields.
        Builder builder = new Builder()
        .addQuerier(
            CompositeTitleSearchParameter
                .forContentTitle(query, contentMapping)
                .withRelativeDefaultBoosts(titleWeighting)
                .build()
        )
        .addQuerier(
            SearchParameter.builder()
                .withMapping(contentMapping.getDescription())
                .withValue(query)
                .withBoost(2f)
                .withFuzziness()
                .build()
        )
        .addQuerier(
            CompositeTitleSearchParameter
                .forContainerTitle(query, contentMapping)
                .withRelativeDefaultBoosts(containerTitleWeighting)
                .build()
        )
        .addQuerier(
            SearchParameter.builder()
                .withMapping(contentMapping.getContainer().getDescription())
                .withValue(query)
                .withBoost(1f)
                .withFuzziness()
                .build()
        )
        .addQuerier(
            CompositeTitleSearchParameter
                .forSeriesTitle(query, contentMapping)
                .withRelativeDefaultBoosts(1f)
                .build()
        )
        .addQuerier(
            SearchParameter.builder()
                .withMapping(contentMapping.getSeries().getDescription())
                .withValue(query)
                .withBoost(1f)
                .withFuzziness()
                .build()
        )
        .addQuerier(
            CompositeTitleSearchParameter
                .forChildTitle(query, contentMapping)
                .withRelativeDefaultBoosts(1f)
                .build()
        )
        .addQuerier(
            SearchParameter.builder()
                .withMapping(contentMapping.getChildren().getDescription())
                .withValue(query)
                .withBoost(1f)
                .withFuzziness()
                .build()
        )
        .addQuerier(
            SearchParameter.builder()
                .withMapping(contentMapping.getPeople().getName())
                .withValue(query)
                .withBoost(4f)
                .withFuzziness()
                .build()
        )
        .addQuerier(
            SearchParameter.builder()
                .withMapping(contentMapping.getPeople().getCharacter())
                .withValue(query)
                .withBoost(2f)
                .withFuzziness()
                .build()
        );
        if (influencers != null) {
            for (Parameter influencer : influencers) {
                builder.addInfluencer(influencer);
            }
        }
        // The returned builder has no index, so callers must call withIndex before build(); the
        // limit stays at its default of 50.
        return builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private final Multimap<String, Parameter> queriers;
        private final Multimap<String, Parameter> searchers;
        private final Multimap<String, Parameter> filters;
        private final Multimap<String, Parameter> influencers;
        private final List<AggregationBuilder> aggregations;

        private QueryWeighting queryWeighting;
        private final LinkedHashMap<String, SortOrder> sorting;
        private Integer limit = 50;
        private Integer offset;
        private SherlockIndex index;
        private Set<String> allowedSources;
        private boolean consistentCrossShardRelevancyScoringEnabled = false;

        private Builder() {
            this.queriers = HashMultimap.create();
            this.searchers = HashMultimap.create();
            this.filters = HashMultimap.create();
            this.influencers = HashMultimap.create();
            this.sorting = Maps.newLinkedHashMap();
            this.aggregations = new ArrayList<>();
        }

        /**
         * Registered under parameter.getName(); QueryHelper reads this group when the
         * Elasticsearch query is built.
         */
        public Builder addQuerier(SingleValueParameter<String> parameter) {
            queriers.put(parameter.getName(), parameter);
            return this;
        }

        public Builder addQueriers(Iterable<? extends SingleValueParameter<String>> parameters) {
            parameters.forEach(p -> queriers.put(p.getName(), p));
            return this;
        }

        public Builder addSearcher(SingleValueParameter<String> parameter) {
            searchers.put(parameter.getName(), parameter);
            return this;
        }

        /**
         * Searchers also accept boolean parameters, which queriers don't.
         */
        public Builder addSearcher(BoolParameter parameter) {
            searchers.put(parameter.getName(), parameter);
            return this;
        }

        public Builder addSearchers(Iterable<SingleValueParameter<String>> parameters) {
            parameters.forEach(p -> searchers.put(p.getName(), p));
            return this;
        }

        public Builder addFilter(Parameter parameter) {
            filters.put(parameter.getName(), parameter);
            return this;
        }

        public Builder addFilters(Iterable<Parameter> parameters) {
            parameters.forEach(p -> filters.put(p.getName(), p));
            return this;
        }

        public Builder addInfluencer(Parameter parameter) {
            influencers.put(parameter.getName(), parameter);
            return this;
        }

        public Builder addInfluencers(Iterable<Parameter> parameters) {
            parameters.forEach(p -> influencers.put(p.getName(), p));
            return this;
        }

        public Builder withQueryWeighting(QueryWeighting queryWeighting) {
            this.queryWeighting = queryWeighting;
            return this;
        }

        /**
         * Keyed by the field's fully qualified name; adding the same field again changes its order
         * but keeps its original position, as LinkedHashMap does on re-insertion.
         */
        public Builder addSort(SingleTypeMapping mapping, SortOrder sortOrder) {
            sorting.put(mapping.getFullyQualifiedName(), sortOrder);
            return this;
        }

        /**
         * Uses Elasticsearch's _score pseudo-field to sort on relevance, ranked wherever it is
         * added relative to field sorts.
         */
        public Builder addScoreSort(SortOrder sortOrder) {
            sorting.put("_score", sortOrder);
            return this;
        }

        public Builder addAggregation(AggregationBuilder aggregationBuilder) {
            aggregations.add(aggregationBuilder);
            return this;
        }

        public Builder withLimit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder withOffset(Integer offset) {
            this.offset = offset;
            return this;
        }

        /**
         * Clears any allowed sources set before, so the query searches all sources.
         */
        public Builder withIndex(SherlockIndex index) {
            return withIndex(index, null);
        }

        /**
         * Passing null for allowedSources selects the wildcard index name; the set is copied when
         * build() runs.
         */
        public Builder withIndex(SherlockIndex index, @Nullable Set<String> allowedSources) {
            this.index = index;
            this.allowedSources = allowedSources;
            return this;
        }

        public Builder withConsistentCrossShardRelevancyScoringEnabled(boolean consistentCrossShardRelevancyScoringEnabled) {
            this.consistentCrossShardRelevancyScoringEnabled = consistentCrossShardRelevancyScoringEnabled;
            return this;
        }

        /**
         * Each call makes a separate copy, so one builder can produce several independent queries.
         */
        public SearchQuery build() {
            return new SearchQuery(this);
        }
    }
}
