// Stand-in for the video SDK's list helpers.
package com.lansosdk.box;

import java.util.List;

public final class ListHelper {
    private ListHelper() {
    }

    public static final class Lists {
        private Lists() {
        }

        /** The n-th element from the end (1: the last). */
        public static <T> T getFromEnd(List<T> list, int n) {
            return list.get(list.size() - n);
        }
    }
}
