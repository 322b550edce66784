/*
 * Keeps a layout's fields open to callers and leaves the memory estimate to subclasses;
 * CoreConfig's estimate counts four bytes a pixel.
 */
package brinotix.com.cast.cache;

/**
 * A video layout: the frame size a core draws, with its name and quality.
 */
public abstract class CacheSlot {

    public int quality;
    public String name;
    public int width;
    public int height;

    public abstract int estimateBytes();
}
