/*
 * Contract for an emulator core: controller config and layouts, key, pointer and key-state input,
 * start, stop and reset, and Canvas drawing.
 */
package brinotix.com.cast.cache;

import android.graphics.Canvas;

import brinotix.com.cast.romcache.RomEntity;

public interface Emulator {

    ControllerConfig getControllerConfig();

    CacheSlot createLayout(RomEntity entity);

    void start();

    void stop();

    void onKey(int port, int keyCode, boolean pressed);

    void onPointer(int x, int y);

    CacheSlot getScreen();

    void setKeyStates(int[] keyStates);

    void reset();

    void draw(Canvas canvas, int width, int height);
}
