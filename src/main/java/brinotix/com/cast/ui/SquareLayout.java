/*
 * Provides a frame layout measured as a square, with its height equal to the width it is offered;
 * its children are measured within that square.
 */
package brinotix.com.cast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout
{
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Height follows the width to keep the layout square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
