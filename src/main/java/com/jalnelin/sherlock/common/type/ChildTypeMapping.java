package com.jalnelin.sherlock.common.type;

/**
 * A leaf field whose values are of type T.
 */
public class ChildTypeMapping<T> implements SingleTypeMapping {

    private final String fullyQualifiedName;

    public ChildTypeMapping(String fullyQualifiedName) {
        this.fullyQualifiedName = fullyQualifiedName;
    }

    @Override
    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }
}
