package com.ixlerel.dev770514.app974222;

import android.content.res.Resources;

/** Facts about the device that decide which actions the app offers. */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** True when the device runs no wallpaper service, so no wallpaper can be set. */
    public static boolean isWallpaperDisabled() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
        return id != 0 && !system.getBoolean(id);
    }
}
