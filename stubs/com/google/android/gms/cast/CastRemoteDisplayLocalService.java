// Plain stand-in for the Google cast library's CastRemoteDisplayLocalService. The TV is a display of
// this machine (the CastDevice names it): starting the service with a device posts its notification
// as the foreground one and hands that display to onCreatePresentation; stopService ends the session
// with onDismissPresentation and stops the service. A device whose display is gone gives a session
// error.
package com.google.android.gms.cast;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.view.Display;

import com.google.android.gms.common.api.Status;

public abstract class CastRemoteDisplayLocalService extends Service {
    /** Status code of a session whose device's display no longer exists. */
    private static final int STATUS_DISPLAY_NOT_FOUND = 1;
    private static final int NOTIFICATION_ID = 1;

    /** What startServiceWithOptions was given, waiting for the system to start the service. */
    private static Session pendingSession;
    private static CastRemoteDisplayLocalService instance;

    private Session session;
    private boolean presenting;

    public interface Callbacks {
        void onServiceCreated(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status status);

        void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service);
    }

    public static class Options {
        int configPreset;

        public void setConfigPreset(int configPreset) {
            this.configPreset = configPreset;
        }
    }

    public static class NotificationSettings {
        final Notification notification;

        NotificationSettings(Notification notification) {
            this.notification = notification;
        }

        public static class Builder {
            private Notification notification;

            public Builder setNotification(Notification notification) {
                this.notification = notification;
                return this;
            }

            public NotificationSettings build() {
                return new NotificationSettings(notification);
            }
        }
    }

    private static class Session {
        final CastDevice device;
        final Callbacks callbacks;
        final NotificationSettings notificationSettings;

        Session(CastDevice device, NotificationSettings notificationSettings, Callbacks callbacks) {
            this.device = device;
            this.notificationSettings = notificationSettings;
            this.callbacks = callbacks;
        }
    }

    /**
     * applicationId and options are ignored here, and configPreset is never read; the library uses
     * them to reach the receiver app and to pick the remote display's video settings.
     */
    public static void startServiceWithOptions(Context context, Class<? extends CastRemoteDisplayLocalService> serviceClass,
            String applicationId, CastDevice device, Options options, NotificationSettings notificationSettings,
            Callbacks callbacks) {
        pendingSession = new Session(device, notificationSettings, callbacks);
        context.startService(new Intent(context, serviceClass));
    }

    public static CastRemoteDisplayLocalService getInstance() {
        return instance;
    }

    /** Ends the running session, if any: the presentation is dismissed and the service stops. */
    public static void stopService() {
        CastRemoteDisplayLocalService service = instance;
        if (service != null) {
            instance = null;
            service.endSession();
        }
    }

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    public void updateNotificationSettings(NotificationSettings notificationSettings) {
        if (session != null) {
            startForeground(NOTIFICATION_ID, notificationSettings.notification);
        }
    }

    private void endSession() {
        if (presenting) {
            presenting = false;
            onDismissPresentation();
            session.callbacks.onRemoteDisplaySessionEnded(this);
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pendingSession != null && instance == this) {
            session = pendingSession;
            pendingSession = null;
            session.callbacks.onServiceCreated(this);
            startForeground(NOTIFICATION_ID, session.notificationSettings.notification);
            Display display = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(session.device.displayId);
            if (display == null) {
                session.callbacks.onRemoteDisplaySessionError(new Status(STATUS_DISPLAY_NOT_FOUND));
                stopService();
            } else {
                presenting = true;
                onCreatePresentation(display);
                session.callbacks.onRemoteDisplaySessionStarted(this);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            stopService();
        }
        super.onDestroy();
    }
}
