/*
 * Drives the app's entry screen under Robolectric, starting it through the package's launch intent
 * as a launcher would. Each test launches afresh through launch(). The second test launches twice,
 * so the preference written during the first launch decides where the second one goes.
 * assertMainActivityStarted checks that hand-off: the next started activity is MainActivity and
 * the launched activity is finishing.
 */
package com.wellelix.mobiledatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {

	/** Starts the app as the launcher does: the package's launch intent, its activity built from it. */
	private Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume, so the returned activity has
		// already decided whether to show itself or hand off to MainActivity.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	private void assertMainActivityStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns; a null here fails with a
		// NullPointerException rather than an assertion message.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launcherIntentShowsDescriptionScreen() throws Exception {
		Activity activity = launch();

		assertTrue(activity instanceof DescriptionActivity);
		assertFalse(activity.isFinishing());
		// The checkbox's parent is taken as the whole screen. Each child is cast to TextView
		// (CheckBox and Button are TextViews), so a child of any other kind would throw here.
		ViewGroup screen = (ViewGroup) activity.findViewById(R.id.checkBox1).getParent();
		for (int i = 0; i < screen.getChildCount(); i++) {
			System.out.println("Screen shows: " + ((TextView) screen.getChildAt(i)).getText());
		}
	}

	@Test
	public void dontShowAgainSkipsToMainScreenOnNextLaunch() throws Exception {
		Activity first = launch();
		first.findViewById(R.id.checkBox1).performClick();

		// Ticking the checkbox must store "no" under descpritionMsgKey in CPrefs; the empty
		// default makes a missing key fail too.
		assertEquals("no", first.getSharedPreferences("CPrefs", Context.MODE_PRIVATE)
				.getString("descpritionMsgKey", ""));
		// The second launch reads that value and must go straight to MainActivity.
		assertMainActivityStarted(launch());
	}

	@Test
	public void skipOpensMainScreen() throws Exception {
		Activity activity = launch();
		activity.findViewById(R.id.skipButton).performClick();

		assertMainActivityStarted(activity);
	}
}
