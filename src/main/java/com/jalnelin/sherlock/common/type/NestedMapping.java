package com.jalnelin.sherlock.common.type;

/**
 * A nested field: each of its values is indexed as a document of its own, so queries on it run
 * through a nested query at its path.
 */
public class NestedMapping extends ParentTypeMapping {

    public NestedMapping(String fullyQualifiedName, TypeMapping... children) {
        super(fullyQualifiedName, children);
    }
}
