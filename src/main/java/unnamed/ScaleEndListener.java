/*
 * Animator listener for the bookmark scale animation. When that animation ends, it detaches itself
 * and animates the card's bookmark container back to full size on both axes.
 */
package unnamed;

import android.animation.Animator;

class ScaleEndListener implements Animator.AnimatorListener {
    final FavoriteClickListener clickListener;
    private final SnippetViewHolder card;



        ScaleEndListener(FavoriteClickListener listener, SnippetViewHolder holder) {
            super();
            clickListener = listener;
            card = holder;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the listener first stops the scale-back animation from calling
            // onAnimationEnd again and looping.
            card.bookmarkContainer.animate().setListener(null);
            card.bookmarkContainer.animate().scaleX(1.0f).scaleY(1f);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }
