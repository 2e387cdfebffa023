/*
 * Dialog click handler that sends shared content to the chosen share target and logs the choice.
 * Facebook targets are handed to the helper's FacebookHandler for login. Other targets get an
 * ACTION_SEND intent aimed at the chosen activity, with content that depends on the app. Every
 * click ends by logging a share event named after the medium.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;

import com.tortador.instorz.Instorzapp;

class ShareClickListener implements DialogInterface.OnClickListener {
    final ShareHelper helper;
    private final ShareAdapter items;
    private final Bundle extras;
    private final String text;
    private final String shareUrl;
    private final String title;
    private final String source;
    private final String campaign;

    ShareClickListener(ShareHelper helper, ShareAdapter items, Bundle extras,
                       String text, String url, String title, String source, String campaign) {
        this.helper = helper;
        this.items = items;
        this.extras = extras;
        this.text = text;
        this.shareUrl = url;
        this.title = title;
        this.source = source;
        this.campaign = campaign;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResolveInfo info = (ResolveInfo) items.getItem(which);
        // The medium stays empty for a target matching none of the cases, so that event is logged
        // as "share:".
        String medium = "";
        if (info.activityInfo.packageName.contains("facebook")) {
            helper.callback.loginIfNeeded(helper.listener, extras);
            medium = "fb";
        } else {
            Intent shareLink = new Intent(android.content.Intent.ACTION_SEND);
            // Packages containing android.gm get a subject and HTML-rendered text instead of the
            // link.
            if (info.activityInfo.packageName.contains("android.gm")) {
                shareLink.putExtra(Intent.EXTRA_SUBJECT, "inStorz: Offers and Discounts");
                shareLink.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                shareLink.setType("message/rfc822");
                medium = "gm";
            } else {
                String urlToShare = shareUrl;
                // Other targets get the link, with a ref tag added for known apps: a link ending
                // in ?id=7 sent to a whatsapp package becomes ?id=7&ref=wapp. The tag is joined
                // with &, so it extends an existing query string.
                if (info.activityInfo.packageName.contains("whatsapp")) {
                    medium = "wapp";
                    urlToShare = urlToShare + "&ref=wapp";
                } else if (info.activityInfo.packageName.contains("twitter")) {
                    medium = "twit";
                    urlToShare = urlToShare + "&ref=twit";
                } else if (info.activityInfo.packageName.contains("mms")) {
                    medium = "mms";
                    urlToShare = urlToShare + "&ref=mms";
                }
                shareLink.setType("text/plain");
                shareLink.putExtra(Intent.EXTRA_TEXT, urlToShare);
            }


            shareLink.setClassName(info.activityInfo.packageName,
                    info.activityInfo.name);
            // This type replaces the text/plain or message/rfc822 set above, so every non-Facebook
            // intent goes out as text/html.
            shareLink.setType("text/html");

            // The subject is set again here, so every non-Facebook target receives it, not only
            // android.gm packages.
            shareLink.putExtra(Intent.EXTRA_SUBJECT,
                    "inStorz: Offers and Discounts");
            shareLink.putExtra(Intent.EXTRA_TITLE, title);

            helper.activity.startActivity(shareLink);


        }
        ((Instorzapp) helper.activity.getApplication()).logShareEvent("share:" + medium, source,
                campaign);

    }
}
