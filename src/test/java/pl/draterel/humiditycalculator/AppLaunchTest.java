/*
 * Robolectric tests of the launch path. The splash screen must start MainActivity after a delay
 * and finish itself, and each button of the main menu must open its own screen with the bottom_in
 * slide.
 */
package pl.draterel.humiditycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

	@Test
	public void splashOpensTheMainMenuAfterItsWait() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// Nothing may be started right after setup, because the launch is delayed.
		assertEquals(null, shadow.getNextStartedActivity());

		Intent next = null;
		// Polls up to 100 times at 100 ms, about 10 seconds of real time, idling the main looper
		// each round so a delayed post can run.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadow.getNextStartedActivity();
		}
		assertNotNull("the splash started nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, splash.isFinishing());
	}

	@Test
	public void eachMainMenuButtonSlidesInItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup menu = (ViewGroup) main.findViewById(android.R.id.content);
		// The first child of the content frame holds the menu. Children that are not Buttons are
		// skipped, and the rest must match screens in order.
		ViewGroup buttons = (ViewGroup) menu.getChildAt(0);
		Class<?>[] screens = { CalculatorActivity.class, SettingsActivity.class, HelpActivity.class, OfferActivity.class };
		int button = 0;
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (!(child instanceof Button)) continue;
			child.performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[button++].getName(), started.getComponent().getClassName());
			assertEquals(R.anim.bottom_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		}
		// Exactly four buttons must be found, so adding or dropping a button fails here.
		assertEquals(4, button);
	}
}
