/*
 * Provides a text view that takes its typeface from a font file in the app's assets, named by a
 * layout attribute. The font is applied once, in the constructor. In the layout editor no font is
 * loaded and the default one stays.
 */
package brinotix.com.cast.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import brinotix.com.cast.ResourceIds;

public class CustomFontTextView extends AppCompatTextView
{
    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs)
    {
        if (isInEditMode())
        {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.fontAttrs);
        if (typedArray != null)
        {
            // The first attribute of ResourceIds.fontAttrs names a file under the fonts asset
            // folder. A missing or empty value keeps the default font.
            String assetPath = typedArray.getString(0);
            if (assetPath != null && !assetPath.isEmpty())
            {
                // For a value of "title.ttf" the asset path becomes "fonts/title.ttf".
                // createFromAsset throws a RuntimeException if that file does not exist.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", assetPath));
                setTypeface(typeface, Typeface.NORMAL);
            }
            typedArray.recycle();
        }
    }
}
