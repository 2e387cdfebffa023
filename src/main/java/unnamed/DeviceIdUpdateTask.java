/*
 * A chain task that makes sure a device id is stored. An id already saved by the user info manager
 * is kept; otherwise the platform's ANDROID_ID secure setting is read and saved.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.UserInfoManager;

public class DeviceIdUpdateTask implements ChainTask {

	private Context context;

	public DeviceIdUpdateTask(Activity context){
		this.context = context;
	}
	/**
	 * @precondition context is not null
	 */
	@Override
	public void run() {
		UserInfoManager userManager = Instorzapp.userInfoManager;
		String deviceId = userManager.getDeviceId();
		// A blank saved id counts as none. When the platform also returns a blank value, the task
		// throws instead of saving, so a caller such as TaskChainExecutor logs the failure and
		// moves on.
		if ( ValidationUtils.isBlank(deviceId)){
			deviceId = Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if ( ValidationUtils.isNotBlank(deviceId)){
				userManager.saveDeviceId(deviceId);
				Log.i("UpdateDeviceIdTask", "Saved deviceId: " + deviceId);
			} else {
				throw new RuntimeException("deviceId could not be retrieved");
			}
		} else {
			Log.i("UpdateDeviceIdTask", "DeviceId already registered");
		}
	}

}
