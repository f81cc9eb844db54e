/*
 * Turns a multimap of parameters, keyed by fully qualified mapping name, into Elasticsearch
 * queries shaped by a tree of type mappings. getQueries dispatches on the mapping type and
 * recurses through children: object mappings collect their children's queries plus their own
 * parameters and group them in a bool with the child clause, nested mappings wrap that result in a
 * nested query, and child and multi-type mappings look up parameters by name. addQueries starts at
 * the top mapping and attaches each resulting query to a caller's bool query with the top clause.
 * Subclasses choose the pair of clauses or override addQueries.
 */
package com.jalnelin.sherlock.client.helpers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.parameter.Parameter;
import com.jalnelin.sherlock.common.type.ChildTypeMapping;
import com.jalnelin.sherlock.common.type.MultiTypeMapping;
import com.jalnelin.sherlock.common.type.NestedMapping;
import com.jalnelin.sherlock.common.type.ObjectMapping;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;
import com.jalnelin.sherlock.common.type.TypeMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import static com.jalnelin.sherlock.client.helpers.OccurrenceClause.SHOULD;

/**
 * This class is responsible for building queries via a Type Mapping.
 * The type of each mapping is considered when building the query.
 * <p>
 * Two Occurrence clauses are provided in the constructor.
 * The first is the top-level occurrence clause.
 * The second is the one this query uses internally for itself and its children.
 * <p>
 * The parameters provided in the constructor are what the occurrence clauses are applied to
 */
public class QueryBuildHelper {

    protected final ParentTypeMapping topLevelMapping;
    protected final OccurrenceClause topOccurrenceClause;
    /**
     * Parameters grouped by fully qualified mapping name; one name may hold several parameters,
     * and names that appear nowhere in the mapping tree are never looked up.
     */
    private final Multimap<String, ? extends Parameter> parametersMultiMap;
    /**
     * Clause used to group several queries under a named object or nested mapping; several
     * parameters on one child-type mapping use SHOULD instead.
     */
    private final OccurrenceClause childOccurrenceClause;

    public QueryBuildHelper(
            ParentTypeMapping topLevelMapping,
            Multimap<String, ? extends Parameter> parametersMultiMap,
            OccurrenceClause topOccurrenceClause,
            OccurrenceClause childOccurrenceClause
    ) {
        this.topLevelMapping = topLevelMapping;
        this.parametersMultiMap = parametersMultiMap;
        this.topOccurrenceClause = topOccurrenceClause;
        this.childOccurrenceClause = childOccurrenceClause;
    }

    /**
     * True when any parameter was supplied, even if no parameter name appears in the mapping tree,
     * in which case addQueries still adds nothing.
     */
    public boolean hasParameters() {
        return !parametersMultiMap.isEmpty();
    }

    /**
     * Builds the queries from the top mapping and adds each one to the given builder with the top
     * clause; an empty result leaves the builder unchanged.
     */
    public void addQueries(BoolQueryBuilder boolQueryBuilder) {
        List<QueryBuilder> queries = getQueries(topLevelMapping);
        addToBoolQuery(boolQueryBuilder, queries, topOccurrenceClause);
    }

    private void addToBoolQuery(
            BoolQueryBuilder boolQueryBuilder, List<QueryBuilder> queries, OccurrenceClause occurrenceClause
    ) {
        addToBoolQuery(boolQueryBuilder, queries, occurrenceClause, null);
    }

    /**
     * Adds every query with the same clause; minimum_should_match is set only for a non-null
     * value, and the shorter overload always passes null.
     */
    private void addToBoolQuery(
            BoolQueryBuilder boolQueryBuilder, List<QueryBuilder> queries, OccurrenceClause occurrenceClause,
            Integer minimumShouldMatch
    ) {
        for (QueryBuilder query : queries) {
            OccurrenceClause.addToBoolQueryBuilder(boolQueryBuilder, query, occurrenceClause);
        }
        if(minimumShouldMatch != null) {
            boolQueryBuilder.minimumShouldMatch(minimumShouldMatch);
        }
    }

    /**
     * Maps each parameter to its own query, in the collection's iteration order, before grouping
     * them.
     */
    private BoolQueryBuilder getBoolQuery(Collection<? extends Parameter> parameters, OccurrenceClause occurrenceClause) {
        return getBoolQuery(parameters.stream().map(Parameter::getQuery).collect(Collectors.toList()), occurrenceClause);
    }

    protected BoolQueryBuilder getBoolQuery(List<QueryBuilder> queries, OccurrenceClause occurrenceClause) {
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        addToBoolQuery(boolQueryBuilder, queries, occurrenceClause);
        return boolQueryBuilder;
    }

    /**
     * The checks run in order, so a mapping matching several of these types takes the first
     * branch; any other mapping yields an empty list.
     */
    public List<QueryBuilder> getQueries(TypeMapping mapping) {
        if (mapping instanceof ChildTypeMapping)
            return getChildTypeQueries((ChildTypeMapping<?>) mapping);
        else if (mapping instanceof MultiTypeMapping)
            return getMultiTypeQueries((MultiTypeMapping) mapping);
        else if (mapping instanceof ObjectMapping)
            return getParentTypeQueries((ObjectMapping) mapping);
        else if (mapping instanceof NestedMapping)
            return getNestedTypeQueries((NestedMapping) mapping);
        else
            return ImmutableList.of();
    }

    /**
     * Looks up parameters stored under exactly this mapping's fully qualified name; one is
     * returned as is, and several become alternatives, so two parameters on the same field give a
     * single bool with two should clauses, either of which can match.
     */
    private List<QueryBuilder> getChildTypeQueries(ChildTypeMapping<?> mapping) {
        String name = mapping.getFullyQualifiedName();
        if (parametersMultiMap.containsKey(name)) {
            Collection<? extends Parameter> parameters = parametersMultiMap.get(name);
            if (parameters.size() == 1) {
                return ImmutableList.of(parameters.iterator().next().getQuery());
            } else if (parameters.size() > 1) {
                return ImmutableList.of(getBoolQuery(parameters, SHOULD));
            }
        }
        return ImmutableList.of();
    }

    /**
     * Queries for the main mapping come first, then those of each sub-mapping, each looked up only
     * by its own name; they are returned flat, so the caller's clause applies to each one
     * separately.
     */
    private List<QueryBuilder> getMultiTypeQueries(MultiTypeMapping multiMapping) {
        List<QueryBuilder> parentQueries = getChildTypeQueries(multiMapping.getMapping());

        List<QueryBuilder> childQueries = new ArrayList<>();
        for (ChildTypeMapping<?> child : multiMapping.getSubMappings()) {
            childQueries.addAll(getChildTypeQueries(child));
        }

        List<QueryBuilder> queries = new ArrayList<>();
        queries.addAll(parentQueries);
        queries.addAll(childQueries);
        return queries;
    }

    private List<QueryBuilder> getNestedTypeQueries(NestedMapping nestedMapping) {
        List<QueryBuilder> parentQueries = getParentTypeQueries(nestedMapping);

        // No inner queries produce no nested query, so an unused nested path adds nothing to the
        // search.
        if (parentQueries.size() == 0) {
            return ImmutableList.of();
        } else if (parentQueries.size() == 1) {
            // ScoreMode.Avg scores the outer document by the average score of its matching nested
            // documents.
            return ImmutableList.of(QueryBuilders.nestedQuery(
                    nestedMapping.getFullyQualifiedName(),
                    parentQueries.get(0),
                    ScoreMode.Avg
            ));
        } else {
            // Reached only when the mapping's name is empty, because getParentTypeQueries
            // otherwise already returns a single bool; the flat list is then grouped with the
            // child clause.
            return ImmutableList.of(QueryBuilders.nestedQuery(
                    nestedMapping.getFullyQualifiedName(),
                    getBoolQuery(parentQueries, childOccurrenceClause),
                    ScoreMode.Avg
            ));
        }
    }

    /**
     * Gathers queries from every child mapping recursively, then appends the queries of parameters
     * keyed by this mapping's own name.
     */
    private List<QueryBuilder> getParentTypeQueries(ParentTypeMapping parentMapping) {
        List<QueryBuilder> queries = parentMapping.getChildren().stream()
                .map(this::getQueries)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        String parentName = parentMapping.getFullyQualifiedName();
        if (parametersMultiMap.containsKey(parentName)) {
            queries.addAll(parametersMultiMap.get(parentName).stream()
                    .map(Parameter::getQuery)
                    .collect(Collectors.toList())
            );
        }

        // A named mapping groups all its queries into one bool with the child clause, so with MUST
        // two child queries must both match; a mapping with an empty name returns its queries
        // flat, leaving the clause to the caller.
        if(!queries.isEmpty() && !parentMapping.getFullyQualifiedName().equals("")) {
            return ImmutableList.of(getBoolQuery(queries, childOccurrenceClause));
        }
        else
        return queries;
    }
}
