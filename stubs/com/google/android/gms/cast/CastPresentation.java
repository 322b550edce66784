// Plain stand-in for the Google cast library's CastPresentation: a Presentation shown on the TV's
// display, which here is a display of this machine.
package com.google.android.gms.cast;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

public class CastPresentation extends Presentation {
    public CastPresentation(Context context, Display display) {
        super(context, display);
    }
}
