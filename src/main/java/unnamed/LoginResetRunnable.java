package unnamed;

import android.view.View;

import com.tortador.instorz.LoginScreen;

/**
 * Touches views, so it must run on the UI thread.
 */
public class LoginResetRunnable implements Runnable {
    final LoginScreen screen;

    public LoginResetRunnable(LoginScreen activity) {
        this.screen = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Hides the loader and clears the status text before moving on.
        LoginScreen.getLoadingView(this.screen).setVisibility(View.GONE);
        LoginScreen.getStatusText(this.screen).setText("");
        LoginScreen.continueAfterLogin(this.screen);
    }
}
