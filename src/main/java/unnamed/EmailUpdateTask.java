/*
 * A chain task that stores the user's primary email. A saved one is kept; otherwise the first
 * device account of type com.google whose name matches the platform email pattern is used. The
 * chosen id is saved on every run, even when it was already stored, and a blank result ends in a
 * RuntimeException.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.UserInfoManager;

import java.util.regex.Pattern;

public class EmailUpdateTask implements ChainTask {

    private Context context;

    public EmailUpdateTask(Activity context) {
        this.context = context;
    }

    /**
     * @precondition context is not null
     */
    @Override
    public void run() {
        UserInfoManager userManager = Instorzapp.userInfoManager;
        String emailId = userManager.getPrimaryEmailId();
        if (ValidationUtils.isBlank(emailId)) {
            emailId = this.findPrimaryEmail();
        }
        if (ValidationUtils.isNotBlank(emailId)) {
            userManager.savePrimaryEmailId(emailId);
            Log.i("UpdatePrimaryEmailIdTask", "Updated emailId: " + emailId);
        } else {
            throw new RuntimeException("Email id could not be retrieved");
        }
    }

    /**
     * Returns the first matching account name in AccountManager order, or an empty string when
     * none matches, which run treats as blank and so throws.
     */
    private String findPrimaryEmail() {
        String emailId = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(this.context.getApplicationContext());
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            // Both checks must hold, so a Google account whose name is not an email address is
            // skipped.
            if (account.type.equals("com.google") && emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return emailId;
    }

}
