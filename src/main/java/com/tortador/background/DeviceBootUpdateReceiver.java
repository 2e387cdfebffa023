/*
 * Runs when boot completes: it works out whether the battery is at or above the system low-battery
 * warning level and stores that as "batterystatus" in the "bkglocpref" preferences. It then has
 * PeriodicLocTaskReceiver reschedule. InstorzLocationService reads the same flag to choose between
 * its normal alarm and its low-battery alarm.
 */
package com.tortador.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.os.BatteryManager;
import android.util.Log;

import com.tortador.instorz.Instorzapp;

import unnamed.BatteryThresholds;

//This broadcast receiver will listen for when a device is booted. On receiving an intent 
//when the device is booted, it will then check if battery is okay, and then set requisite 
//alarms.
public class DeviceBootUpdateReceiver extends BroadcastReceiver{
	
	final private String logTag = "PERIODICLOC";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(logTag,"device booted");
		
		String action = intent.getAction();
		
		// Any other action delivered to this receiver is ignored.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			PeriodicLocTaskReceiver locTaskReceiver = new PeriodicLocTaskReceiver();
			SharedPreferences prefs = context.getSharedPreferences("bkglocpref", Context.MODE_PRIVATE);
			
			try
            {
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver for ACTION_BATTERY_CHANGED returns the current
				// sticky battery intent without subscribing to later changes.
				Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

				if (batteryStatus != null) 
				{
					int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// Fraction of full charge: for example, level 40 on scale 100 gives 0.40.
					float batteryPct = level / (float)scale;
					// Fallback threshold, kept when the system resource below cannot be found.
					float thres = BatteryThresholds.defaultLowBatteryLevel;
					
					try
					{
						Resources system = Resources.getSystem();
						int resiD = system.getIdentifier("config_lowBatteryWarningLevel", "integer", "android");
						// The warning level is divided by the same scale, so 15 / 100 = 0.15; then
						// 0.40 passes and 0.10 does not. getIdentifier returns 0 for an unknown
						// name, which makes getInteger throw NotFoundException.
						thres = system.getInteger(resiD)  / (float)scale;
					}
					catch(NotFoundException ex)
					{
						Log.e(logTag, "Missing low battery threshold resource");
					} 
						
					
					if(batteryPct >= thres)
					{
						prefs.edit().putBoolean("batterystatus", true).apply();
					}
					else
					{
						prefs.edit().putBoolean("batterystatus", false).apply();
					}
				}
				else
				{
					// With no battery reading, the battery is assumed to be okay.
					prefs.edit().putBoolean("batterystatus", true).apply();
				}
            }
			catch(Exception e)
			{
				
			}
		
			// Rescheduling runs even when reading the battery threw, in which case the previously
			// stored flag, or none, stays in effect.
			locTaskReceiver.rescheduleOnBatteryOkay(context, (Instorzapp)context.getApplicationContext());
		}
	}
}
