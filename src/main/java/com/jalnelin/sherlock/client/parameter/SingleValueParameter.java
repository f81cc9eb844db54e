/*
 * Base for parameters holding exactly one value of the mapping's type T, passed to Parameter with
 * boost and negated flag.
 */
package com.jalnelin.sherlock.client.parameter;

import com.jalnelin.sherlock.common.type.ChildTypeMapping;

import javax.annotation.Nullable;

public abstract class SingleValueParameter<T> extends Parameter {

    private final T value;

    protected SingleValueParameter(ChildTypeMapping<T> mapping, T value, @Nullable Float boost, boolean negated) {
        super(mapping, boost, negated);
        this.value = value;
    }

    /**
     * Shorthand for no boost and not negated.
     */
    protected SingleValueParameter(ChildTypeMapping<T> mapping, T value) {
        this(mapping, value, null, false);
    }

    public T getValue() {
        return value;
    }
}
