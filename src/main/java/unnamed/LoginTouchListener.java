package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.tortador.instorz.LoginScreen;

public class LoginTouchListener implements View.OnTouchListener {
    final LoginScreen screen;

    public LoginTouchListener(LoginScreen activity) {
        this.screen = activity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        // While login runs, returning true consumes the touch; otherwise the loading view is
        // hidden and the touch passes on.
        boolean isLoading = LoginScreen.isLoginInProgress(this.screen);
        if (!isLoading) {
            LoginScreen.getLoadingView(this.screen).setVisibility(View.GONE);
        }
        return isLoading;
    }
}
