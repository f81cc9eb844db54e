/*
 * A scoring rule that can turn itself into an Elasticsearch filter function.
 */
package com.jalnelin.sherlock.client.scoring;

import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder.FilterFunctionBuilder;

public interface Weighting {

    FilterFunctionBuilder toFilterFunctionBuilder();
}
