/*
 * Checks how the typefaced text view and edit text choose a font: a typeface attribute gives the
 * asset path directly, and otherwise textStyle picks one of the arial files, with regular when no
 * style is set. LEGACY graphics mode lets ShadowTypeface record the family name and style each
 * typeface was made with, and font() and style() read these back.
 */
package com.lanrenia.greenflag.uihelpers.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrenia.greenflag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TypefacedWidgetsTest {
	@Test
	public void widgetsTakeTheNamedFontElseTheOneForTheirTextStyle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet named = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.typeface, "fonts/arial_bold.ttf").addAttribute(android.R.attr.textStyle, "italic").build();
		// bold|italic should select arial_bold_italic, and italic alone arial_italic.
		AttributeSet boldItalic = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold|italic").build();
		AttributeSet italic = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "italic").build();

		// The named path wins over the italic textStyle.
		assertEquals("fonts/arial_bold.ttf", font(new TypefacedTextView(activity, named)));
		assertEquals("fonts/arial_bold_italic.ttf", font(new TypefacedTextView(activity, boldItalic)));
		// a text view is made bold only when its style is
		assertEquals(Typeface.BOLD, style(new TypefacedTextView(activity, boldItalic)));
		// bold|italic yields style BOLD rather than BOLD_ITALIC, and italic alone stays NORMAL.
		assertEquals(Typeface.NORMAL, style(new TypefacedTextView(activity, italic)));
		assertEquals("fonts/arial_bold.ttf", font(new TypefacedEditText(activity, named)));
		assertEquals("fonts/arial_italic.ttf", font(new TypefacedEditText(activity, italic)));
		assertEquals("fonts/arial_regular.ttf", font(new TypefacedEditText(activity)));
	}

	private static int style(TextView view) {
		return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getStyle();
	}

	private static String font(TextView view) {
		Typeface typeface = view.getTypeface();
		return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
	}
}
