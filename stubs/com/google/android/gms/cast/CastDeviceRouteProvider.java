// Plain stand-in for the TV device as the media router sees it: a media-route provider offering one
// cast device, a display of this machine (the last one the display manager lists, so a secondary
// display when there is one). The route's control filter names the receiver app's cast category and
// its extras carry the CastDevice. The host registers it: MediaRouter.getInstance(context)
// .addProvider(new CastDeviceRouteProvider(context, applicationId)).
package com.google.android.gms.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

public class CastDeviceRouteProvider extends MediaRouteProvider {
    public CastDeviceRouteProvider(Context context, String applicationId) {
        super(context);
        Display[] displays = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        Display tv = displays[displays.length - 1];
        CastDevice device = new CastDevice(tv.getName(), tv.getDisplayId());
        Bundle extras = new Bundle();
        device.putInBundle(extras);
        IntentFilter filter = new IntentFilter();
        filter.addCategory(CastMediaControlIntent.categoryForCast(applicationId));
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder("display-" + tv.getDisplayId(), device.friendlyName)
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setExtras(extras)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }
}
