/*
 * Moves the login screen's pager to one fixed page, with smooth scrolling, when its tab is tapped;
 * each instance is bound to a single index.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.LoginScreen;

public class LoginPageTabClickListener implements View.OnClickListener {
    final LoginScreen screen;
    private final int idx;

    public LoginPageTabClickListener(LoginScreen activity, int index) {
        this.screen = activity;
        this.idx = index;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Any exception from reaching or moving the pager is caught and ignored, so a failing tap
        // simply does nothing.
        try {
            LoginScreen.getPager(this.screen).setCurrentItem(this.idx, true);
        } catch (Exception e) {
        }
    }
}
