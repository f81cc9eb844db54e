package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.ChildTypeMapping;

/**
 * This is the base for parameters that hold several values for a child mapping.
 */
public abstract class MultiValueParameter<T> extends Parameter {

    private final Iterable<T> values;

    protected MultiValueParameter(ChildTypeMapping<T> mapping, Iterable<T> values) {
        super(mapping, null, false);
        this.values = values;
    }

    public Iterable<T> getValues() {
        return values;
    }
}
