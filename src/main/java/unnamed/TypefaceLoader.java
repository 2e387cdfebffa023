/*
 * Returns the typeface for a FontStyle, loading it from the asset at its assetPath on first
 * request. The result is cached on the enum constant, so later calls for the same style reuse one
 * instance; a constant not listed in the switch returns its field as it is.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader
{

	public static Typeface getTypeface(Context context, FontStyle font)
	{
		switch(font)
		{
			case REGULAR:
				if(font.typeface == null)
					font.typeface = Typeface.createFromAsset(context.getAssets(), font.assetPath);
				break;
			case BOLD:
				if(font.typeface == null)
					font.typeface = Typeface.createFromAsset(context.getAssets(), font.assetPath);
				break;
			case ICON:
				if(font.typeface == null)
					font.typeface = Typeface.createFromAsset(context.getAssets(), font.assetPath);
				break;
		}
		return font.typeface;
		
	}
	
}
