/*
 * Edit text field that loads its font from an app asset instead of the system font. When inflated
 * from layout XML, it reads a typeface path from the custom attribute and the android textStyle
 * flags. When the path is missing or empty, it picks one of four bundled Arial files by the bold
 * and italic flags. setCustomFont can also be called later to change the font.
 */
package com.lanrenia.greenflag.uihelpers.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.lanrenia.greenflag.R;

public class TypefacedEditText extends EditText {

    private static final String TAG = "TypefacedEditText";

    public TypefacedEditText(Context context) {
        super(context);
        setCustomFont(context, null);
    }

    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TypefacedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Both TypedArrays are recycled only after the font is set, since their values are
            // read first.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            // getString gives null when the attribute is unset, which selects a fallback font.
            String typeFace = array.getString(R.styleable.TypefacedTextView_typeface);

            final TypedArray appearance = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textStyle});
            // In textStyle, BOLD is 1 and ITALIC is 2, so bold|italic gives 3 and sets both
            // booleans; the value is 0 when the attribute is absent.
            final int style = appearance.getInt(0, 0);
            setCustomFont(context, typeFace, (style & Typeface.BOLD) != 0, (style & Typeface.ITALIC) != 0);

            array.recycle();
            appearance.recycle();
        } else {
            // Fields created in code get the regular fallback font.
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
            // Returns false and keeps the current typeface when the asset cannot be loaded, for
            // example when the layout attribute names a wrong path.
            tf = Typeface.createFromAsset(context.getAssets(), typeFace);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);

        return true;
    }
}
