/*
 * Renders an Elasticsearch query to JSON with Strings.toString and parses it into a Jackson tree,
 * so tests can assert on paths; parse failures become UncheckedIOException so callers need no
 * throws clause.
 */
package com.jalnelin.sherlock.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.elasticsearch.common.Strings;
import org.elasticsearch.common.xcontent.ToXContent;

/**
 * The Elasticsearch JSON of a query, as a tree to assert on.
 */
public final class Json {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private Json() {
    }

    public static JsonNode of(ToXContent xContent) {
        try {
            return OBJECT_MAPPER.readTree(Strings.toString(xContent));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
