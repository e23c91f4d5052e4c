/*
 * Stand-in for the ad service's configuration: the placements the app asks banners for.
 * The real ad service is not part of this app.
 */
package com.ixlerel.dev770514.app974222;

public final class AdConfig {

    public enum AdPlacement {
        CONTENT
    }

    private AdConfig() {
    }
}
