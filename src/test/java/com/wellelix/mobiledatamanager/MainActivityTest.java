/*
 * Exercises MainActivity's expiry form. setExpiry fills the date and time pickers and presses
 * start, and the tests then read back what was stored in the CPrefs preferences, the toast shown
 * and whether MyService was started. An accepted expiry is also checked through a freshly built
 * MainActivity, which shows the stored value back. A separate test captures standard output while
 * the activity is set up, to confirm that both ads were requested.
 */
package com.wellelix.mobiledatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The month is zero-based as in Calendar, while the stored monthKey and the toast are
	 * one-based, so Calendar.MARCH (2) comes back as "3".
	 */
	private MainActivity setExpiry(int year, int month, int day, int hour, int minute) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((DatePicker) activity.findViewById(R.id.datePicker1)).updateDate(year, month, day);
		TimePicker timePicker = activity.findViewById(R.id.timePicker1);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		activity.findViewById(R.id.startButton).performClick();
		return activity;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("CPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void futureExpiryIsStoredAndStartsService() {
		// Next year keeps the chosen 7 March in the future, whatever today's date is.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		MainActivity activity = setExpiry(year, Calendar.MARCH, 7, 9, 5);

		SharedPreferences prefs = prefs(activity);
		assertEquals("9", prefs.getString("hoursKey", ""));
		assertEquals("5", prefs.getString("minsKey", ""));
		assertEquals(String.valueOf(year), prefs.getString("yearKey", ""));
		assertEquals("3", prefs.getString("monthKey", ""));
		assertEquals("7", prefs.getString("dateKey", ""));
		// The expected text is day/month/year, then hour:minute with no zero padding, so 9:05
		// shows as 9:5.
		assertEquals("Mobile Data Connection will be switched OFF at 7/3/" + year + " 9:5",
				ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());

		// A new activity on the same preferences must read the stored expiry back into
		// previousValueTextView.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Previous plan expiry set date and time was 7/3/" + year + " 9:5 hours",
				((TextView) next.findViewById(R.id.previousValueTextView)).getText().toString());
	}

	@Test
	public void pastDateAndElapsedTimeAreRejected() {
		Calendar now = Calendar.getInstance();
		// The same day a year ago at 23:59 is in the past by date alone, so it is rejected with
		// the date message.
		MainActivity activity = setExpiry(now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH),
				now.get(Calendar.DATE), 23, 59);
		assertEquals("Entered date is incorrect", ShadowToast.getTextOfLatestToast());
		// On rejection nothing may be stored and no service started.
		assertFalse(prefs(activity).contains("hoursKey"));
		assertNull(shadowOf(activity).getNextStartedService());

		// Today's date at the current hour and minute counts as already elapsed, and that toast is
		// matched by prefix only. The preferences are shared with the first activity, so the check
		// below also confirms that neither rejection stored anything.
		activity = setExpiry(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The entered time might have already occurred"));
		assertFalse(prefs(activity).contains("hoursKey"));
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void loadsInterstitialAndDockedAds() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The PrintStream flushes automatically, so every println reaches the buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
		} finally {
			// Restoring in finally keeps later output on the console even if setup throws.
			System.setOut(out);
		}
		// AdController.loadAd prints "no ad served for" followed by its id, so each line proves
		// that ad's loadAd ran. The absence of "Ad Error" shows that nothing printed that text
		// during setup.
		assertTrue(printed.toString().contains("no ad served for YOUR_INTERSTITIAL_AD_ID"));
		assertTrue(printed.toString().contains("no ad served for YOUR_DOCKED_AD_ID"));
		assertFalse(printed.toString().contains("Ad Error"));
	}
}
