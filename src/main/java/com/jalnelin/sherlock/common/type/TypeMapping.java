package com.jalnelin.sherlock.common.type;

/**
 * One field of an index document's mapping.
 */
public interface TypeMapping {

    /**
     * The field's dotted path in the document, e.g. "people.name". The document root is "".
     */
    String getFullyQualifiedName();
}
