/*
 * Pairs one value with the occurrence clause it goes under, both fixed at construction;
 * SingleMappingBoolParameter's builder stores one for each addValue call.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.client.helpers.OccurrenceClause;

class ValueOccurrenceClauseTuple<T> {

    private final T value;
    private final OccurrenceClause occurrenceClause;

    public ValueOccurrenceClauseTuple(T value, OccurrenceClause occurrenceClause) {
        this.value = value;
        this.occurrenceClause = occurrenceClause;
    }

    public T getValue() {
        return value;
    }

    public OccurrenceClause getOccurrenceClause() {
        return occurrenceClause;
    }
}
