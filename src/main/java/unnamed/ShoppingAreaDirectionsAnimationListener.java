/*
 * Runs the shopping area directions flow when the button's grow animation finishes: it re-enables
 * clicks, shrinks the button, logs a direction event and opens a route. It first tries an Intent
 * pinned to the Google Maps app, with a geo URI centred on the user's last known position, or on
 * 0,0 when none is known. If starting it throws ActivityNotFoundException, it opens a web maps
 * link instead. The destination's coordinates and name are read from the activity's shopping area
 * page when the animation ends.
 */
package unnamed;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.ShoppingAreaActivity;

/**
 * Launches directions when the button's grow animation ends.
 */
class ShoppingAreaDirectionsAnimationListener implements Animator.AnimatorListener {
    /**
     * Gives access to the activity for the app, the area id, the page data and startActivity.
     */
    final ShoppingAreaDirectionsClickListener owner;
    /**
     * The animated button. Its clickable flag is turned off at the animation's start and back on
     * at its end.
     */
    private final View view;

    ShoppingAreaDirectionsAnimationListener(ShoppingAreaDirectionsClickListener owner,View view) {
        this.owner = owner;
        this.view=view;
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        // Clicks are off during the animation so a second tap cannot start another launch.
        view.setClickable(false);
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    @SuppressWarnings("deprecation")
    public void onAnimationEnd(Animator arg0) {
        // Re-enabled first, so the button works again even if a launch below throws.
        view.setClickable(true);
        // The animator keeps its listener across animations. Clearing it before shrinking back
        // stops the shrink's end from launching directions again.
        view.animate().setListener(null);
        // No duration is set, so the shrink uses whatever duration the shared animator already
        // holds.
        view.animate().scaleX(1.0f).scaleY(1.0f);
        // 0.0 means no known location here, as with the area's coordinates.
        double currentLocationLatitude = 0.0;
        double currentLocationLongitude = 0.0;
        // Only a non-null static lastKnownLocation replaces the zero defaults. A real fix at
        // exactly 0 latitude or longitude is then handled as unknown by the check below.
        if (Instorzapp.lastKnownLocation != null) {
            currentLocationLatitude = Instorzapp.lastKnownLocation
                    .getLatitude();
            currentLocationLongitude = Instorzapp.lastKnownLocation
                    .getLongitude();
        }
        // Logged on every animation end, whether or not a map opens.
        ShoppingAreaActivity.getApp(owner.activity).logShareEvent("direction",
                "shopping-area", ShoppingAreaActivity.getShoppingAreaId(owner.activity));

        // With a known location, the geo URI is centred on the user and queries the area by
        // coordinates with its name in brackets. For example, user 1.5,2.5 and area 3.0,4.0 named
        // Mall give "geo:1.5,2.5?q=3.0,4.0(Mall)".
        if (currentLocationLatitude != 0.0
                && currentLocationLongitude != 0.0) {
            // If starting the maps Intent throws ActivityNotFoundException, the catch opens a web
            // maps URL instead. For user 1.5,2.5 and area 3.0,4.0, it carries daddr=3.0,4.0 and
            // saddr=1.5,2.5.
            try {
                // The coordinates are joined as Java double strings, so 3.0 prints as 3.0, and
                // very small values print in exponent form such as 1.0E-4.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" 
                        +currentLocationLatitude 
                        +","
                        +currentLocationLongitude
                        +"?q="
                        +ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLatitude()+","+ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLongitude()+"("
                        + ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getShoppingAreaName() + ")"));
				
				// Pinned to the maps app package. startActivity runs only if resolveActivity finds
				// a handler for it.
				intent.setPackage("com.google.android.apps.maps");
				
				if (intent.resolveActivity(ShoppingAreaActivity.getApp(owner.activity).getPackageManager() )!= null) {
					
				
                // Started from the activity, not the application, so no new-task flag is needed.
                owner.activity.startActivity(intent);
				}
		
			} catch (ActivityNotFoundException ex) {
                // Web maps link with the area as destination and the user's location as start.
                owner.activity.startActivity(new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="
                                        +ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLatitude()+","+ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLongitude()
                                        + "&saddr="
                                        + currentLocationLatitude + ","
                                        +currentLocationLongitude
								)));
            }
        }
        else {
            // Without a known location, the geo URI is centred on 0,0. The web link below carries
            // only the destination.
            try {
                // The same query as in the located branch, centred on 0,0. Area 3.0,4.0 named Mall
                // gives geo:0,0?q=3.0,4.0(Mall).
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" 
                        +0 
                        +","
                        +0
                        +"?q="
                        +ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLatitude()+","+ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLongitude()+"("
                        + ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getShoppingAreaName() + ")"));
				
				intent.setPackage("com.google.android.apps.maps");
				if (intent.resolveActivity(ShoppingAreaActivity.getApp(owner.activity).getPackageManager() )!= null) {
					
				
                owner.activity.startActivity(intent);
				}
		
			} catch (ActivityNotFoundException ex) {
                // With no start point, the web URL carries only daddr; area 3.0,4.0 gives
                // daddr=3.0,4.0 and no saddr.
                owner.activity.startActivity(new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="
                                        +ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLatitude()+","+ShoppingAreaActivity.getShoppingAreaPage(owner.activity).getLongitude()
										)));
			}
        }
    }

    public void onAnimationCancel(Animator arg0) {

    }

}
