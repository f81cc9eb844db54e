package com.jalnelin.sherlock.common.type;

/**
 * A text field, analysed into terms when indexed.
 */
public class TextMapping extends ChildTypeMapping<String> {

    public TextMapping(String fullyQualifiedName) {
        super(fullyQualifiedName);
    }
}
