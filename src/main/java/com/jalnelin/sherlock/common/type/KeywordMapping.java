package com.jalnelin.sherlock.common.type;

/**
 * A keyword field, indexed as one exact term.
 */
public class KeywordMapping<T> extends ChildTypeMapping<T> {

    public KeywordMapping(String fullyQualifiedName) {
        super(fullyQualifiedName);
    }
}
