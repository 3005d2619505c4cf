// Stand-in for the video SDK's AE composition reader (not in the tree): an AE JSON export read into a Lottie composition.
package font;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import java.io.IOException;

import jsonparser.JsonParser;

public final class FontDescriptor {
    private FontDescriptor() {
    }

    public static LottieComposition parseComposition(JsonReader reader) throws IOException {
        LottieResult<LottieComposition> result =
                LottieCompositionFactory.fromJsonStringSync(JsonParser.parse(reader).toString(), null);
        if (result.getValue() == null) {
            throw new IOException("can't read the composition", result.getException());
        }
        return result.getValue();
    }
}
