/*
 * Immutable value for one content search hit: its numeric id, relevance score, canonical id,
 * source key and title. All fields are set once in the constructor and only read through getters,
 * and ContentSearchQueryResponse.from builds these from each hit.
 */
package com.jalnelin.sherlock.client.response;

public class ContentResult {

    private final long id;
    private final float score;
    private final long canonicalId;
    private final String source;
    private final String title;

    public ContentResult(long id, float score, long canonicalId, String source, String title) {
        this.id = id;
        this.score = score;
        this.canonicalId = canonicalId;
        this.source = source;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public long getCanonicalId() {
        return canonicalId;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }
}
