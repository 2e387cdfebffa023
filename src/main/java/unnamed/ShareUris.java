/*
 * Builds fixed share URIs: an offer link with the trimmed offer id as its id query value, a short
 * link, and a Play Store details URI. offerId must be non-null because it is trimmed.
 */
package unnamed;

import android.net.Uri;

public class ShareUris
{
	public static Uri getOfferUri(String offerId)
	{
		return Uri.parse("http://android.shop.example//offer?id=" + offerId.trim());
	}
	
	public static Uri getShortLink()
	{
		return Uri.parse("http://goo.gl/M4Fa7m");
	}
	
	public static Uri getMarketUri()
	{
		return Uri.parse("market://details?id=com.tortador.instorz&source=share");
	}

}
