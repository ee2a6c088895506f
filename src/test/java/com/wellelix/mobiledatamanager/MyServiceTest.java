/*
 * Runs MyService against preferences written the way MainActivity writes them, and watches its
 * effect on mobile data through LegacyConnectivityService. storePlan writes the plan. startService
 * creates the service, installs the device object into its ConnectivityManager and only then calls
 * onStartCommand. The tests poll with short sleeps because the switch-off does not happen on the
 * calling thread. Every test ends with onDestroy; the last two cover a second start with a plan
 * for tomorrow, and an incomplete plan.
 */
package com.wellelix.mobiledatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import device.LegacyConnectivityService;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	/** Stores the plan for the minute of the given time as MainActivity stores it. */
	private void storePlan(Context context, Calendar now) {
		// The month is stored one-based (Calendar.MONTH + 1), and commit() returns only after the
		// write, so the values are present when the service reads them.
		context.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(MainActivity.HoursKey, Integer.toString(now.get(Calendar.HOUR_OF_DAY)))
				.putString(MainActivity.MinsKey, Integer.toString(now.get(Calendar.MINUTE)))
				.putString(MainActivity.YearKey, Integer.toString(now.get(Calendar.YEAR)))
				.putString(MainActivity.MonthKey, Integer.toString(now.get(Calendar.MONTH) + 1))
				.putString(MainActivity.DateKey, Integer.toString(now.get(Calendar.DATE)))
				.commit();
	}

	/**
	 * Kept in a field so the helpers and the tests act on the same service, for onDestroy and for
	 * its task field.
	 */
	private MyService service;

	/** Starts MyService as MainActivity starts it, on the device stand-in, which it returns. */
	private LegacyConnectivityService startService(Context context) throws Exception {
		Intent intent = new Intent(context, MyService.class);
		service = Robolectric.buildService(MyService.class, intent).create().get();
		// Installing must come after create() and before onStartCommand, so the service's
		// ConnectivityManager already holds the device object when onStartCommand runs.
		LegacyConnectivityService device = LegacyConnectivityService.install(service);
		service.onStartCommand(intent, 0, 1);
		return device;
	}

	/** Stores the plan for the given time and starts MyService; true once the device holds mobile data off. */
	private boolean switchesOffWithin(Calendar plan, long millis) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		storePlan(context, plan);
		LegacyConnectivityService device = startService(context);
		// Polls every 50 ms until the device reports mobile data off or the time limit passes.
		long end = System.currentTimeMillis() + millis;
		while (device.getMobileDataEnabled() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// onDestroy runs before the result is read, so the service is stopped whatever the
		// outcome.
		service.onDestroy();
		return !device.getMobileDataEnabled();
	}

	@Test
	public void switchesMobileDataOffAtStoredMinute() throws Exception {
		assertTrue(switchesOffWithin(Calendar.getInstance(), 3000));
	}

	@Test
	public void switchesOffWhenStoredMinuteWasMissed() throws Exception {
		Calendar missed = Calendar.getInstance();
		// One minute back, so the stored minute has already passed, yet the service must still
		// switch data off.
		missed.add(Calendar.MINUTE, -1);
		assertTrue(switchesOffWithin(missed, 3000));
	}

	@Test
	public void failedSwitchOffIsShownToUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		storePlan(context, Calendar.getInstance());
		Intent intent = new Intent(context, MyService.class);
		service = Robolectric.buildService(MyService.class, intent).create().get();
		// no device stand-in: this SDK's connectivity service has no setMobileDataEnabled
		service.onStartCommand(intent, 0, 1);
		// Each pass idles the main looper to run anything queued on it, such as the toast. The
		// loop ends at the first toast or after 3000 ms.
		long end = System.currentTimeMillis() + 3000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		service.onDestroy();
		assertEquals("Mobile Data Connection could not be switched OFF", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newExpiryAndDestroyLeaveNoTimerRunning() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Calendar tomorrow = Calendar.getInstance();
		// A plan for tomorrow, so no switch-off falls within the test.
		tomorrow.add(Calendar.DATE, 1);
		storePlan(context, tomorrow);
		// Takes a snapshot of the live threads, so only threads created afterwards are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		startService(context);
		// A second start, with startId 2, must not leave the first start's timer running either.
		service.onStartCommand(new Intent(context, MyService.class), 0, 2);
		service.onDestroy();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its thread "Timer-" plus a number. Each such new thread gets
			// one second to end after onDestroy.
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				thread.join(1000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	@Test
	public void missingValueStartsNoTimer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Only the hours key is stored; the other four keys are absent.
		context.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(MainActivity.HoursKey, "9").commit();
		LegacyConnectivityService device = startService(context);

		// task is read directly: with a value missing, the service must schedule nothing.
		assertNull(service.task);
		// The 200 ms wait shows that mobile data stays on when nothing was scheduled.
		Thread.sleep(200);
		assertTrue(device.getMobileDataEnabled());
		service.onDestroy();
	}
}
