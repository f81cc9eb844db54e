package com.jalnelin.sherlock.common.type;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One field indexed several ways: the main mapping plus sub-fields, such as a text title with a
 * keyword "title.exact".
 */
public class MultiTypeMapping implements TypeMapping {

    private final ChildTypeMapping<?> mapping;
    private final List<ChildTypeMapping<?>> subMappings;

    public MultiTypeMapping(ChildTypeMapping<?> mapping, ChildTypeMapping<?>... subMappings) {
        this.mapping = mapping;
        this.subMappings = ImmutableList.copyOf(subMappings);
    }

    @Override
    public String getFullyQualifiedName() {
        return mapping.getFullyQualifiedName();
    }

    public ChildTypeMapping<?> getMapping() {
        return mapping;
    }

    public List<ChildTypeMapping<?>> getSubMappings() {
        return subMappings;
    }
}
