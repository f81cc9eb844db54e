package com.jalnelin.sherlock.common.type;

/**
 * An object field, whose fields are indexed as part of the document itself.
 */
public class ObjectMapping extends ParentTypeMapping {

    public ObjectMapping(String fullyQualifiedName, TypeMapping... children) {
        super(fullyQualifiedName, children);
    }
}
