/*
 * Animator callbacks that hide the search UI and return to the pager, mirroring
 * HomeFadeInListener. On start the suggestion list fades out over 400 ms. On end the slider is
 * shown with its scroll reset and swipe enabled again, the search text is cleared with its cursor
 * hidden, the list and container leave the layout, and the search fragment gets its home hint
 * back.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.tortador.instorz.HomeScreen;

public class HomeFadeOutListener implements Animator.AnimatorListener{

    final HomeScreen screen;
    public HomeFadeOutListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animator) {

        HomeScreen.getSuggestionViewStub(this.screen).animate().alpha(0f).setDuration(400);
        // Clickability is turned off at once rather than after the fade, so taps during the 400 ms
        // fade don't reach suggestions.
        HomeScreen.getSuggestionViewStub(this.screen).setClickable(false);
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animator) {

    }

    @Override
    public void onAnimationEnd(android.animation.Animator animator) {
        screen.pageSlider.setVisibility(View.VISIBLE);
        HomeScreen.getHomePager(this.screen).enableSwipe();
        screen.pageSlider.resetScroll();
        screen.pageSlider.animate().scaleY(1f).setDuration(350);
        // Clears the search container's animator listener, so its later animations don't call back
        // into this one.
        HomeScreen.getSearchContainer(this.screen).animate().setListener(null);

        HomeScreen.getSearchText(this.screen).setText("");
        HomeScreen.getSearchText(this.screen).setCursorVisible(false);

        HomeScreen.getSuggestionViewStub(this.screen).setVisibility(View.GONE);
        HomeScreen.getSearchContainer(this.screen).setVisibility(View.GONE);

        if (screen.fragments.get(0) != null) {
            ((SearchFragment) screen.fragments.get(0)).showHomeHint();
        }
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animator) {

    }
}
