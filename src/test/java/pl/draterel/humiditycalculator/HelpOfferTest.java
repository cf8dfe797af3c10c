/*
 * Robolectric checks of the help and offer screens. Help must show HELP_TEXT as the scroll view's
 * first child, and both screens must finish with the bottom_out slide. Each of the offer screen's
 * four link buttons must start a view intent for its own web address, and its info button must
 * wrap a send intent addressed to one email in a chooser titled send_email.
 */
package pl.draterel.humiditycalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpOfferTest {

	@Test
	public void helpShowsItsTextAndSlidesDownOnClose() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ScrollView scroll = (ScrollView) help.findViewById(R.id.scrollView1);
		assertEquals(help.getString(R.string.HELP_TEXT), ((TextView) scroll.getChildAt(0)).getText().toString());
		help.closeHelp(null);
		assertTrue(help.isFinishing());
		// The exit animation is checked after closing, because finish is what sets it.
		assertEquals(R.anim.bottom_out, shadowOf(help).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void offerOpensItsLinksAndTheEmail() {
		OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
		// buttons and addresses are matched by index.
		int[] buttons = { R.id.goLabelPl, R.id.goHigro, R.id.goMeteo, R.id.goTermHi };
		String[] addresses = { "http://www.company.example", "http://products-two.example", "http://products-one.example",
				"http://products-three.example" };
		for (int i = 0; i < buttons.length; i++) {
			offer.findViewById(buttons[i]).performClick();
			// Each click is read back at once, because getNextStartedActivity removes the intent
			// it returns.
			Intent link = shadowOf(offer).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(addresses[i], link.getDataString());
		}

		offer.findViewById(R.id.goInfo).performClick();
		Intent chooser = shadowOf(offer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(offer.getString(R.string.send_email), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The send intent sits inside the chooser as its EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "contact@company.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Closing the offer screen must also finish it with the bottom_out slide.
		offer.closeOffer(null);
		assertTrue(offer.isFinishing());
		assertEquals(R.anim.bottom_out, shadowOf(offer).getPendingTransitionExitAnimationResourceId());
	}
}
