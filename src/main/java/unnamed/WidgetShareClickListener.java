/*
 * Turns a click on a tagged offer widget into a share. It builds an offer URI, a plain-text
 * message, an HTML snippet and a bundle of link, picture and title, then hands them all to
 * ShareHelper together with the adapter's activity and callback.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tortador.data.Widget;

/**
 * Shares an offer widget. Clicks on views whose tag is not a Widget, or whose page type is not
 * offer, are ignored.
 */
class WidgetShareClickListener implements View.OnClickListener {
    final WidgetCarouselAdapter adapter;

    WidgetShareClickListener(WidgetCarouselAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
	if (v.getTag() == null || !(v.getTag() instanceof Widget))
	    return;
	Widget w = (Widget) v.getTag();
	if (!w.onClickPageType.equals("offer"))
	    return;
	Uri uri = ShareUris.getOfferUri(w.onClickPageId);
	// Example: title "Shoes" and subtitle "Mall\nLevel 2" give "Shoes at Mall, Level 2".
	String title = w.title + " at " + w.getDisplaySubTitle().replace("\n", ", ");
	// The message is the title, a space, a newline and the bare URI. The HTML link appends
	// "&ref=gm" to the same URI.
	String message = title + " \n" + uri.toString();
	String html = String.format("<p>%s<a href=\"%s\">Find now!</a></p>", title, uri.toString() + "&ref=gm");
	Bundle params = new Bundle();
	params.putString("link", "http://android.shopapp.example");
	// The picture is AppConfig's CDN base joined directly to the widget's imgPath, with no
	// separator added.
	params.putString("picture", AppConfig.cdnUrl + w.imgPath);
	params.putString("title", w.title);
	// adapter.activity must also implement FacebookLoginListener, or this cast throws
	// ClassCastException.
	new ShareHelper(adapter.activity, adapter.callback, (FacebookLoginListener) adapter.activity).share(title, message, html, params, w.onClickPageType.toLowerCase(), w.onClickPageId);
    }
}
