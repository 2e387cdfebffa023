/*
 * A TextView that draws with the ICON typeface from TypefaceLoader and turns on anti-aliasing. All
 * three constructors apply the same setup after the superclass constructor.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontStyle;
import unnamed.TypefaceLoader;

public class IconTextView extends TextView{

	public IconTextView(Context context) {
		super(context);
		// In the layout editor preview, typeface loading is skipped and the default font is shown.
		if(!isInEditMode()){
			setTypeface(TypefaceLoader.getTypeface(context, FontStyle.ICON));
		}
		// The OR adds anti-aliasing while keeping any paint flags already set.
		setPaintFlags(getPaintFlags()|Paint.ANTI_ALIAS_FLAG);
	}
	
	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			setTypeface(TypefaceLoader.getTypeface(context, FontStyle.ICON));
		}
		setPaintFlags(getPaintFlags()|Paint.ANTI_ALIAS_FLAG);
	}
	
	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			setTypeface(TypefaceLoader.getTypeface(context, FontStyle.ICON));
		}
		setPaintFlags(getPaintFlags()|Paint.ANTI_ALIAS_FLAG);
	}

}
