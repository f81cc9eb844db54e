// Stand-in for the maker's shared stream collectors, which can't be had here: hands on to Guava.
package com.jalnelin.common.stream;

import com.google.common.collect.ImmutableList;

import java.util.stream.Collector;

public final class MoreCollectors {

    private MoreCollectors() {
    }

    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return ImmutableList.toImmutableList();
    }
}
