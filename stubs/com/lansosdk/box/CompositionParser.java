// Stand-in for the video SDK's AE-JSON composition parser (not in the tree): a composition's JSON file, parsed
// with Lottie.
package com.lansosdk.box;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import java.io.FileInputStream;
import java.io.IOException;

public final class CompositionParser {
    private CompositionParser() {
    }

    /** The JSON source of a composition. */
    public static final class CompositionModel {
        public final String jsonPath;

        public CompositionModel(String jsonPath) {
            this.jsonPath = jsonPath;
        }

        public LottieComposition parse() throws IOException {
            LottieResult<LottieComposition> result =
                    LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(jsonPath), jsonPath);
            if (result.getValue() == null) {
                throw new IOException("can't parse " + jsonPath, result.getException());
            }
            return result.getValue();
        }
    }
}
