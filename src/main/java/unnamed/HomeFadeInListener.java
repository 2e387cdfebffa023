/*
 * Animator callbacks that bring the search UI into view on the home screen. When the animation
 * starts, the suggestion list fades to full opacity over 600 ms. When it ends, the list becomes
 * visible and clickable, the search container is shown and scales to full height, and the search
 * fragment at key 0 switches to its search hint.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.R;

public class HomeFadeInListener implements Animator.AnimatorListener{
    final HomeScreen screen;
    public HomeFadeInListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animator) {
        HomeScreen.getSuggestionViewStub(this.screen).animate().alpha(1f).setDuration(600);

    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animator) {

    }

    @Override
    public void onAnimationEnd(android.animation.Animator animator) {

        // When the tutorial is due it starts at step 1, with the location panel shown and the
        // search panel hidden.
        if(this.screen.shouldShowSearchTutorial()) {
            HomeScreen.setTutorialStep(this.screen, 1);
            HomeScreen.getSearchTutorial(this.screen).setVisibility(View.VISIBLE);
            HomeScreen.getSearchTutorial(this.screen).findViewById(R.id.loc_tutorial_root).setVisibility(View.VISIBLE);
            HomeScreen.getSearchTutorial(this.screen).findViewById(R.id.search_tutorial_root).setVisibility(View.GONE);
        }

        HomeScreen.getSuggestionViewStub(this.screen).setClickable(true);
        HomeScreen.getSuggestionViewStub(this.screen).setVisibility(View.VISIBLE);
        HomeScreen.getSuggestionAdapter(this.screen).notifyDataSetChanged();
        HomeScreen.getSearchContainer(this.screen).setVisibility(View.VISIBLE);
        // Clears the page slider's animator listener, so later slider animations don't call back
        // into a listener set earlier.
        this.screen.pageSlider.animate().setListener(null);
        HomeScreen.getSearchContainer(this.screen).animate().scaleY(1f).setDuration(400);

        //Focus on hint text
        if (screen.fragments.get(0) != null) {
            ((SearchFragment) screen.fragments.get(0)).showSearchHint();
        }

        this.screen.shouldShowSearchTutorial();
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animator) {

    }
}
