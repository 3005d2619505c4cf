// Stand-in for the video SDK's play clock of the AEx player: time runs with the wall clock while not paused, from a seek point, up to the total duration.
package com.lansosdk.box;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimerTaskHandler {
    public final AtomicBoolean reachEnd = new AtomicBoolean(false);
    private long totalDurationUs = Long.MAX_VALUE;
    private long baseTimeUs;
    private long startedAtUs = -1;
    private boolean paused = true;

    public synchronized void setTotalDurationUs(long durationUs) {
        this.totalDurationUs = durationUs;
    }

    public synchronized void startTimer() {
        baseTimeUs = 0;
        reachEnd.set(false);
        startedAtUs = paused ? -1 : SystemClock.elapsedRealtime() * 1000L;
    }

    public synchronized void setTimerPaused(boolean pause) {
        if (pause == paused) {
            return;
        }
        if (pause) {
            baseTimeUs = getTimeUs();
            startedAtUs = -1;
        } else {
            startedAtUs = SystemClock.elapsedRealtime() * 1000L;
        }
        paused = pause;
    }

    public synchronized void seekTimer(long timeUs) {
        baseTimeUs = Math.max(0L, Math.min(timeUs, totalDurationUs));
        reachEnd.set(baseTimeUs >= totalDurationUs);
        if (!paused) {
            startedAtUs = SystemClock.elapsedRealtime() * 1000L;
        }
    }

    public synchronized long getTimeUs() {
        long time = baseTimeUs;
        if (!paused && startedAtUs >= 0) {
            time += SystemClock.elapsedRealtime() * 1000L - startedAtUs;
        }
        if (time >= totalDurationUs) {
            reachEnd.set(true);
            return totalDurationUs;
        }
        return time;
    }
}
