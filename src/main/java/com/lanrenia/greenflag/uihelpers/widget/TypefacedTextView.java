/*
 * Applies the same asset font loading as the edit text variant to a plain TextView. The layout
 * attributes, or a direct setCustomFont call, choose an asset path, falling back by the bold and
 * italic flags to four Arial files. It differs in also asking the platform for a bold style on the
 * loaded font.
 */
package com.lanrenia.greenflag.uihelpers.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.lanrenia.greenflag.R;

/**
 * General typefaced TextView (gets font name from attribute in layout xml).
 */
public class TypefacedTextView extends TextView {

    private static final String TAG = "TypefacedTextView";

    public TypefacedTextView(Context context) {
        super(context);
        setCustomFont(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The custom attribute is read with getString, which gives null when it is not set and
            // so selects a fallback file.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            String typeFace = array.getString(R.styleable.TypefacedTextView_typeface);

            final TypedArray appearance = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textStyle});
            // Example: textStyle="italic" gives 2, so bold is false and italic is true, choosing
            // arial_italic.ttf if no typeface is named.
            final int style = appearance.getInt(0, 0);
            setCustomFont(context, typeFace, (style & Typeface.BOLD) != 0, (style & Typeface.ITALIC) != 0);

            array.recycle();
            appearance.recycle();
        } else {
            // Without attributes, the regular fallback font is used.
            setCustomFont(context, null, false, false);
        }
    }

    public boolean setCustomFont(Context context, String typeFace, boolean bold, boolean italic) {
        // fallback to defaults
        if (typeFace == null || typeFace.length() == 0) {
            if (bold && italic) {
                typeFace = "fonts/arial_bold_italic.ttf";
            } else if (bold) {
                typeFace = "fonts/arial_bold.ttf";
            } else if (italic) {
                typeFace = "fonts/arial_italic.ttf";
            } else {
                typeFace = "fonts/arial_regular.ttf";
            }
        }

        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), typeFace);
            // Only the bold flag is passed on: with italic alone the requested style is NORMAL,
            // and the italic look comes from the chosen file only.
            tf = Typeface.create(tf, bold ? Typeface.BOLD : Typeface.NORMAL);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            // On failure the view keeps its previous typeface and the caller gets false.
            return false;
        }

        setTypeface(tf);

        return true;
    }
}
