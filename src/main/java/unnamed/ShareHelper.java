/*
 * Builds and shows a share chooser limited to a few messaging and social apps. share asks the
 * package manager for every activity that handles a plain-text ACTION_SEND and keeps those whose
 * package matches one of five name fragments, with at most one twitter entry. The result is shown
 * in a dialog through ShareAdapter. The ShareClickListener built here reads this helper's
 * callback, listener and activity fields when a target is picked.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Read directly by ShareClickListener: callback and listener for Facebook login, and activity
     * for starting the share intent.
     */
    FacebookHandler callback;
    FacebookLoginListener listener;
    Activity activity;

    public ShareHelper(Activity activity, FacebookHandler callback, FacebookLoginListener listener) {
        this.activity = activity;
        this.callback = callback;
        this.listener = listener;
    }

    public void share(String title, final String shareUrl, final String text, Bundle params,
                      final String source, final String campaign) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final List<ResolveInfo> shareActivities = activity.getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        final List<ResolveInfo> matchedActivities = new ArrayList<>();
        for (final ResolveInfo resInfo : shareActivities) {

            // Matching is by substring, so any package containing one of these fragments
            // qualifies.
            if (resInfo.activityInfo.packageName.contains("facebook.katana")
                    || resInfo.activityInfo.packageName.contains("whatsapp")
                    || resInfo.activityInfo.packageName.contains("twitter")
                    || resInfo.activityInfo.packageName.contains("android.gm")
                    || resInfo.activityInfo.packageName.contains("mms")) {
                boolean addActivity = true;
                // only one twitter entry is offered
                if (resInfo.activityInfo.packageName.contains("twitter")) {
                    // The first twitter activity found is kept, and later ones are skipped.
                    for (ResolveInfo alreadyAdded : matchedActivities) {
                        if (alreadyAdded.activityInfo.packageName.contains("twitter")) {
                            addActivity = false;
                            break;
                        }
                    }
                }
                if (addActivity) {
                    matchedActivities.add(resInfo);
                }
            }


        }

        // If no installed app matches, the dialog still opens, with an empty list.
        ShareAdapter shareItems = new ShareAdapter(this, activity,
                matchedActivities.toArray());

        AlertDialog.Builder shareDialog = new AlertDialog.Builder(activity);
        shareDialog.setTitle("Share via");

        // title fills the listener's title parameter and is later sent as EXTRA_TITLE. shareUrl
        // is the link that gets the ref tag.
        shareDialog.setAdapter(shareItems, new ShareClickListener(this, shareItems, params, text, shareUrl, title, source, campaign));


        shareDialog.create().show();
    }


}
