/*
 * Handles the continue button on the login screen by choosing one of three paths. Without a
 * network it shows a type-0 network error dialog, which offers a Go button. With a stored user id
 * that is not blank it starts the screen's Facebook login. With a blank id it opens LoadingScreen
 * and finishes the login screen, so Back does not return to it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoadingScreen;
import com.tortador.instorz.LoginScreen;

public class LoginContinueClickListener implements View.OnClickListener {
    final LoginScreen screen;

    public LoginContinueClickListener(LoginScreen activity) {
        this.screen = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (!LoginScreen.getApp(this.screen).isNetworkConnected()) {
            NetworkErrorDialog dialog = NetworkErrorDialog.newInstance("No Network", "Please check your internet connection and try again", 0);
            dialog.show(this.screen.getFragmentManager(), "networkdialog");
        } else if (!ValidationUtils.isBlank(Instorzapp.userInfoManager.getUserId())) {
            this.screen.startFacebookLogin();
        } else {
            Intent i = new Intent(this.screen, LoadingScreen.class);
            this.screen.startActivity(i);
            this.screen.finish();
        }
    }
}
