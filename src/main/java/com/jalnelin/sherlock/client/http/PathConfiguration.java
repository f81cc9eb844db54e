/*
 * Builds relative request paths for the indexing service; for example, indexer name news gives
 * content/news/index.
 */
package com.jalnelin.sherlock.client.http;

import com.google.common.base.Joiner;

public class PathConfiguration {

    private static final String CONTENT = "content";
    private static final String INDEX = "index";
    public static final Joiner PATH_JOINER = Joiner.on('/');

    public static String getContentIndexPath(String indexer) {
        return PATH_JOINER.join(CONTENT, indexer, INDEX);
    }

}
