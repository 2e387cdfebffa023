/*
 * Each constant pairs a font role with its asset path. The typeface is mutable per-constant state,
 * null until loaded and shared across the whole process.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * The app's fonts. TypefaceLoader loads each asset once and caches it in typeface.
 */
public enum FontStyle {
    REGULAR("fonts/regular.ttf"),
    BOLD("fonts/bold.ttf"),
    ICON("fonts/icons.ttf");

    final String assetPath;
    Typeface typeface;

    FontStyle(String assetPath) {
        this.assetPath = assetPath;
    }
}
