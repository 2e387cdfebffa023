/*
 * Builds the about screen by reading the installed package's version name, putting it in front of
 * the about message resource, and replacing the action bar with the shared homescreen layout
 * trimmed down to a back control and an "About" title.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortador.viewutils.IconTextView;

import unnamed.AboutBackListener;

public class AboutUsActivity extends Activity {
	
	private TextView aboutText;
	private Instorzapp application;
	private ActionBar actionBar;
	private TextView actionBarText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aboutus);
		
		application = (Instorzapp) getApplication();
		
		// Fallback kept when the package lookup throws NameNotFoundException, so the header still
		// shows a version.
		String version = "1.0";
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; 
		} catch (PackageManager.NameNotFoundException nnfe) {
			// keep the default version
		}
		
		aboutText = (TextView)findViewById(R.id.about_us);
		String msg = getString(R.string.about_us_msg);
		// For version 2.3 the text begins "Version 2.3 - ", then a blank line, then a space from
		// the pattern before the message.
		String text = String.format("Version %s - Northwind Co.\n\n %s", version, msg);
		aboutText.setText(text);
		
		setupActionBar();
	}
	
	public void setupActionBar() {
		View actionBarLayout;
		
		actionBar = getActionBar();
		application.configureActionBar(actionBar);
		actionBarLayout = getLayoutInflater().inflate(R.layout.homescreen_actionbar, null);
		
		// The shared layout's recent-views and saved-offers icons are hidden, and its action
		// container becomes a back control handled by AboutBackListener.
		actionBarLayout.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.activity_action_container).setOnClickListener(new AboutBackListener(this));
		((IconTextView)actionBarLayout.findViewById(R.id.activity_action_icon)).setText(R.string.back_thin);
		actionBarText = ((TextView) actionBarLayout.findViewById(R.id.action_bar_text));
		actionBarText.setText("About");
		actionBar.setCustomView(actionBarLayout);
	}

}
