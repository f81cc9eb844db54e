package com.jalnelin.sherlock.common.type;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A field that holds other fields. Its kinds are {@link ObjectMapping} and {@link NestedMapping}.
 */
public abstract class ParentTypeMapping implements TypeMapping {

    private final String fullyQualifiedName;
    private final List<TypeMapping> children;

    protected ParentTypeMapping(String fullyQualifiedName, TypeMapping... children) {
        this.fullyQualifiedName = fullyQualifiedName;
        this.children = ImmutableList.copyOf(children);
    }

    @Override
    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public List<TypeMapping> getChildren() {
        return children;
    }
}
