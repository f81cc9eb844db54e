/*
 * Combines several parameters into one Elasticsearch bool query under a single occurrence clause,
 * such as must, must_not or should. The constructor groups the parameters by name into a multimap
 * and hands it, with the clause given twice, to a QueryBuildHelper. addToBoolQueryBuilder later
 * asks that helper to add the queries and then applies any minimum_should_match. The static
 * factories and the Builder fix the clause and leave minimumShouldMatch null.
 */
package com.jalnelin.sherlock.client.parameter;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.jalnelin.sherlock.client.helpers.OccurrenceClause;
import com.jalnelin.sherlock.client.helpers.QueryBuildHelper;
import com.jalnelin.sherlock.common.type.ParentTypeMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;

/**
 * BoolParameter that allows multiple parameters to be combined using a single boolean clause.
 */
public final class SingleClauseBoolParameter extends BoolParameter {

    /**
     * The list as given, not a copy, and getParameters returns it. When it comes from a varargs
     * factory, it is a fixed-size Arrays.asList view.
     */
    private final List<? extends Parameter> parameters;
    private final QueryBuildHelper queryBuildHelper;
    private final OccurrenceClause occurrenceClause;
    /**
     * Null means no minimum_should_match is set on the bool query.
     */
    private final Integer minimumShouldMatch;

    public SingleClauseBoolParameter(ParentTypeMapping topLevelMapping, List<? extends Parameter> parameters, OccurrenceClause occurrenceClause) {
        this(topLevelMapping, parameters, occurrenceClause, null);
    }

    /**
     * Parameters are keyed by getName(). A HashMultimap stores only once a parameter equal to one
     * already under the same name, and it does not keep insertion order. The parameters field
     * itself stays untouched.
     */
    public SingleClauseBoolParameter(ParentTypeMapping parentTypeMapping, List<? extends Parameter> parameters, OccurrenceClause occurrenceClause, Integer minimumShouldMatch) {
        super(parentTypeMapping);
        this.parameters = parameters;
        this.occurrenceClause = occurrenceClause;
        this.minimumShouldMatch = minimumShouldMatch;
        Multimap<String, Parameter> parameterMultimap = HashMultimap.create();
        for(Parameter parameter : parameters) {
            parameterMultimap.put(parameter.getName(), parameter);
        }
        // The same clause is passed for both clause arguments of the helper.
        this.queryBuildHelper = new QueryBuildHelper(parentTypeMapping, parameterMultimap, occurrenceClause, occurrenceClause);
    }

    public static SingleClauseBoolParameter must(ParentTypeMapping topLevelMapping, List<? extends Parameter> parameters) {
        return new SingleClauseBoolParameter(topLevelMapping, parameters, OccurrenceClause.MUST);
    }

    /**
     * Arrays.asList wraps the varargs array without copying it.
     */
    public static SingleClauseBoolParameter must(ParentTypeMapping topLevelMapping, Parameter... parameters) {
        return new SingleClauseBoolParameter(topLevelMapping, Arrays.asList(parameters), OccurrenceClause.MUST);
    }

    public static SingleClauseBoolParameter mustNot(ParentTypeMapping topLevelMapping, List<? extends Parameter> parameters) {
        return new SingleClauseBoolParameter(topLevelMapping, parameters, OccurrenceClause.MUST_NOT);
    }

    public static SingleClauseBoolParameter mustNot(ParentTypeMapping topLevelMapping, Parameter... parameters) {
        return new SingleClauseBoolParameter(topLevelMapping, Arrays.asList(parameters), OccurrenceClause.MUST_NOT);
    }

    public static SingleClauseBoolParameter should(ParentTypeMapping topLevelMapping, List<? extends Parameter> parameters) {
        return new SingleClauseBoolParameter(topLevelMapping, parameters, OccurrenceClause.SHOULD);
    }

    public static SingleClauseBoolParameter should(ParentTypeMapping topLevelMapping, Parameter... parameters) {
        return new SingleClauseBoolParameter(topLevelMapping, Arrays.asList(parameters), OccurrenceClause.SHOULD);
    }

    /**
     * Add sub-queries using the helper class.
     */
    @Override
    protected void addToBoolQueryBuilder(String mappingName, BoolQueryBuilder boolQueryBuilder) {
        // The helper adds queries only when hasParameters reports it holds some.
        if(queryBuildHelper.hasParameters()) {
            queryBuildHelper.addQueries(boolQueryBuilder);
        }
        // This is applied even when no sub-queries were added. A value of 2, for example, makes
        // Elasticsearch require at least two of the bool query's should clauses to match.
        if (minimumShouldMatch != null) {
            boolQueryBuilder.minimumShouldMatch(minimumShouldMatch);
        }
    }

    public List<? extends Parameter> getParameters() {
        return parameters;
    }

    public OccurrenceClause getOccurrenceClause() {
        return occurrenceClause;
    }

    public static Builder builder(ParentTypeMapping topLevelMapping, OccurrenceClause occurrenceClause) { return new Builder(topLevelMapping, occurrenceClause); }

    /**
     * A Builder utility class for {@link com.jalnelin.sherlock.client.parameter.SingleClauseBoolParameter}
     */
    public static final class Builder {
        /**
         * The Builder offers no way to set minimumShouldMatch, since build always uses the
         * three-argument constructor.
         */
        private final ParentTypeMapping topLevelMapping;
        private final OccurrenceClause occurrenceClause;
        private final List<Parameter> parameters;

        private Builder(ParentTypeMapping topLevelMapping, OccurrenceClause occurrenceClause) {
            this.topLevelMapping = topLevelMapping;
            this.occurrenceClause = occurrenceClause;
            this.parameters = new ArrayList<>();
        }

        public Builder addParameter(Parameter parameter) {
            parameters.add(parameter);
            return this;
        }

        public SingleClauseBoolParameter build() {
            // The builder passes a copy of its list, so parameters added after build don't reach
            // the built object.
            return new SingleClauseBoolParameter(topLevelMapping, new ArrayList<>(parameters), occurrenceClause);
        }
    }
}
