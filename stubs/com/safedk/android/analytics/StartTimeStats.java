// Stand-in for the SafeDK monitoring SDK's timings: keeps how long each measured method took.
package com.safedk.android.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class StartTimeStats {

    private static final StartTimeStats instance = new StartTimeStats();

    private final Map<String, Long> starts = new HashMap<>();
    private final Map<String, Long> times = new HashMap<>();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public synchronized void startMeasure(String sdk, String method) {
        starts.put(method, SystemClock.elapsedRealtime());
    }

    public synchronized void stopMeasure(String method) {
        Long start = starts.remove(method);
        if (start != null)
            times.put(method, SystemClock.elapsedRealtime() - start);
    }
}
