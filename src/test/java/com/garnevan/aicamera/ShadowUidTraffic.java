package com.garnevan.aicamera;

import android.net.TrafficStats;

import com.tutk.IOTC.sim.SimChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The phone's per-app traffic counter, which Robolectric reports as unsupported: the app has
 * received what the simulated cameras delivered to it (the live view's speed label reads this).
 */
@Implements(TrafficStats.class)
public class ShadowUidTraffic extends ShadowTrafficStats {
    @Implementation
    protected static long getUidRxBytes(int uid) {
        return SimChannel.deliveredBytes;
    }
}
