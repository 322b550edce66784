// Plain stand-in for the Google cast library's CastMediaControlIntent: the media-route control
// category under which the cast device (CastDeviceRouteProvider) offers a receiver app.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    private CastMediaControlIntent() {
    }

    /**
     * A null applicationId passes here; the library throws IllegalArgumentException.
     */
    public static String categoryForCast(String applicationId) {
        return CastMediaControlIntent.class.getName() + ".CAST/" + applicationId;
    }
}
