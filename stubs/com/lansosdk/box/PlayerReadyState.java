// Stand-in for the video SDK's player-ready flag (not in the tree): set once a background video's player is prepared.
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayerReadyState {
    public static final AtomicBoolean ready = new AtomicBoolean(false);

    private PlayerReadyState() {
    }
}
