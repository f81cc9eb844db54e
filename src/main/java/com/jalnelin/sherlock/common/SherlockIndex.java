package com.jalnelin.sherlock.common;

import com.jalnelin.sherlock.common.type.ParentTypeMapping;

import java.util.Set;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

/**
 * A named, versioned family of indices, one per source, that share one document mapping.
 */
public class SherlockIndex {

    private final String name;
    private final int version;
    private final ParentTypeMapping mapping;

    public SherlockIndex(String name, int version, ParentTypeMapping mapping) {
        this.name = name;
        this.version = version;
        this.mapping = mapping;
    }

    public ParentTypeMapping getMapping() {
        return mapping;
    }

    /**
     * For example, index "content" at version 1 gives "content-v1-*".
     */
    public String getVersionedWildcardIndexName() {
        return getVersionedIndexName("*");
    }

    public Set<String> getVersionedIndexNameForSources(Set<String> sources) {
        return sources.stream().map(this::getVersionedIndexName).collect(toImmutableSet());
    }

    private String getVersionedIndexName(String source) {
        return name + "-v" + version + "-" + source;
    }
}
