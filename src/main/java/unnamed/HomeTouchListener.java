/*
 * Touch handler that dismisses the home screen tutorial on a finger-down event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.tortador.instorz.HomeScreen;

public class HomeTouchListener implements View.OnTouchListener{

    final HomeScreen screen;
    public HomeTouchListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //search dismiss
        if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            screen.onTutorialDismissed();
        }
        // Returning true consumes every event, including non-down ones, so the touch never reaches
        // other handlers while this listener is attached.
        return true;
    }
}
