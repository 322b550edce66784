/*
 * A plain mutable rectangle with no checks; x and y are the top-left corner, by which FrameView
 * translates the canvas.
 */
package brinotix.com.cast.cache;

/**
 * Where the game frame is drawn, in pixels of the view.
 */
public class Bounds {

    public int x;
    public int y;
    public int width;
    public int height;
}
