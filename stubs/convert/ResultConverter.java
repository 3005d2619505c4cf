// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): turns a load result into what remote listeners take.
package convert;

import loading.LoadResult;


public final class ResultConverter {
    private ResultConverter() {
    }

    public static Object convert(LoadResult result) {
        return result;
    }
}
