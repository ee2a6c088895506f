/*
 * Stand-in for the connectivity service of an Android device up to API 20, whose
 * IConnectivityManager had setMobileDataEnabled(boolean); no such device is to be had here.
 * It keeps the state it is set to. install() does what such a device does itself: it puts the
 * service into a context's ConnectivityManager, where MyService reaches it by reflection.
 */
package device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;

import java.lang.reflect.Field;

public class LegacyConnectivityService extends IConnectivityManager.Default {

	private volatile boolean mobileDataEnabled = true;

	/**
	 * Sets the state with no permission check, unlike the device's service.
	 */
	public void setMobileDataEnabled(boolean enabled) {
		mobileDataEnabled = enabled;
		System.out.println("Mobile data switched " + (enabled ? "ON" : "OFF"));
	}

	public boolean getMobileDataEnabled() {
		return mobileDataEnabled;
	}

	public static LegacyConnectivityService install(Context context) throws ReflectiveOperationException {
		LegacyConnectivityService service = new LegacyConnectivityService();
		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Field field = ConnectivityManager.class.getDeclaredField("mService");
		field.setAccessible(true);
		field.set(conman, service);
		return service;
	}
}
