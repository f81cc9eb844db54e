package com.jalnelin.sherlock.common.type;

/**
 * A mapping of one field, such as a field to sort on.
 */
public interface SingleTypeMapping extends TypeMapping {
}
