/*
 * A page transformer for HomeScreen's pager. It changes only alpha, so placing the pages is left
 * to the pager.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeScreen;

/**
 * Fades the home pages as they slide: a page is opaque when centred and transparent one page away.
 */
public class PageTransformer implements android.support.v4.view.ViewPager.PageTransformer {
    final HomeScreen screen;

    public PageTransformer(HomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void transformPage(View page, float position) {
        // For example, position 0.25 gives alpha 0.75, position -0.5 gives 0.5, and 1.5 is clamped
        // to 0.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
