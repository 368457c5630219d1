/*
 * Each test builds one activity through its full lifecycle, then checks what it shows, what it
 * writes through G2GFileHandler, and which activity it starts next. The answers are files named by
 * string resources. Starting a screen writes "false", a choice writes "true", and a later start of
 * the same screen reads that and moves straight on. Started intents come from the activity's
 * shadow and toasts from ShadowToast.
 */
package com.dortafen.lwp.v5.starlittree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The five screens, started as Android starts them, and the file handler they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * JUnit makes a new instance per test, so these are read from a fresh application each time.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	final G2GFileHandler files = new G2GFileHandler(app);
	final String eula = app.getString(R.string.file_eula_eula);
	final String unlock = app.getString(R.string.file_optin_proUnlock);
	/**
	 * Typed Object because only keeping it reachable matters; see the settings test.
	 */
	Object engine;

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen started the expected one and closed. */
	static void assertMovesOn(Activity from, Class<?> expected) {
		// Returns the most recently started intent and removes it, so a second call gives the one
		// started before it, or null once none are left.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	static void click(Activity screen, int id) {
		// Runs the click listener at once; an id missing from the layout gives a
		// NullPointerException here.
		screen.findViewById(id).performClick();
	}

	@Test
	public void eulaShowsProClauseAndAgreeOpensOptin() {
		G2GActivityEula screen = start(G2GActivityEula.class);
		TextView clause = screen.findViewById(R.id.activity_eula_textView_eulaContentAdClause);
		assertEquals(app.getString(R.string.string_eula_proClause), clause.getText().toString());
		// The first start has already written "false"; a missing file would read "404" instead.
		assertEquals("false", files.readFile(eula));

		click(screen, R.id.activity_eula_button_agree);
		assertEquals("true", files.readFile(eula));
		assertMovesOn(screen, G2GActivityOptin.class);

		// a later launch goes straight on
		G2GActivityEula again = start(G2GActivityEula.class);
		// This build sees the "true" left by the click above, so the screen starts the opt-in at
		// once.
		assertMovesOn(again, G2GActivityOptin.class);
	}

	@Test
	public void eulaDisagreeClosesWithoutAgreeing() {
		G2GActivityEula screen = start(G2GActivityEula.class);
		click(screen, R.id.activity_eula_button_disagree);
		assertTrue(screen.isFinishing());
		// Null means the disagree button started nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("false", files.readFile(eula));
	}

	@Test
	public void optinOffersUnlockAndSurveyUnavailableStaysLocked() {
		G2GActivityOptin screen = start(G2GActivityOptin.class);
		assertEquals("false", files.readFile(unlock));
		TextView flavor = screen.findViewById(R.id.activity_optin_textView_optinFlavor);
		assertEquals(app.getString(R.string.string_optin_flavor_pro), flavor.getText().toString());
		ImageView yes = screen.findViewById(R.id.activity_optin_imageView_surveyyes);
		// Checks which drawable resource the image was inflated from: the unlock version of the
		// yes button.
		assertEquals(R.drawable.butt_survey_yes_unlock, shadowOf(yes.getDrawable()).getCreatedFromResId());

		click(screen, R.id.activity_optin_imageView_surveyyes);
		assertEquals(app.getString(R.string.toast_pollfish_retrieving), ShadowToast.getTextOfLatestToast());
		// The failure toast only appears once posted main-looper work runs. Checking before this
		// idle would still see the retrieving toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.toast_pollfish_retrieving_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("false", files.readFile(unlock));
	}

	@Test
	public void optinSurveyCompletedUnlocksAndWelcomes() {
		G2GActivityOptin screen = start(G2GActivityOptin.class);
		// Called directly, as a completed survey would call it.
		screen.onPollfishSurveyCompleted();
		// showedToast searches every toast shown, while the next line checks only the last. So the
		// general success toast came first and the pro one after it.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_pollfish_success)));
		assertEquals(app.getString(R.string.toast_pollfish_success_pro), ShadowToast.getTextOfLatestToast());
		assertEquals("true", files.readFile(unlock));
		assertMovesOn(screen, G2GActivityWelcome.class);

		// unlocked users go straight on
		G2GActivityOptin again = start(G2GActivityOptin.class);
		assertMovesOn(again, G2GActivityWelcome.class);
	}

	@Test
	public void optinNoGoesToWelcome() {
		G2GActivityOptin screen = start(G2GActivityOptin.class);
		click(screen, R.id.activity_optin_imageView_surveyno);
		assertMovesOn(screen, G2GActivityWelcome.class);
	}

	@Test
	public void welcomeOpensAdvertThenWallpaperChooser() {
		G2GActivityWelcome screen = start(G2GActivityWelcome.class);
		click(screen, R.id.activity_welcome_imageView_setlwpButton);
		// the latest start comes first: the chooser, on top of the advert screen
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
				shadowOf(screen).getNextStartedActivity().getAction());
		// The chooser intent was removed by the call above, so the next one is the advert screen.
		assertMovesOn(screen, G2GActivityAdvert.class);
	}

	@Test
	public void advertButtonsOpenTheirLinksAndClose() {
		int[] buttons = { R.id.activity_g2gAdvert_imageView_getmoreButton, R.id.activity_g2gAdvert_imageView_facebookButton };
		int[] links = { R.string.browser_googlePlay_url, R.string.browser_faceBook_url };
		// Each button needs a fresh screen because a click finishes the screen.
		for (int b = 0; b < 2; b++) {
			G2GActivityAdvert screen = start(G2GActivityAdvert.class);
			click(screen, buttons[b]);
			Intent browser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(app.getString(links[b]), browser.getDataString());
			assertTrue(screen.isFinishing());
		}
		G2GActivityAdvert screen = start(G2GActivityAdvert.class);
		click(screen, R.id.activity_g2gAdvert_button_close);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void settingsStayLockedWithoutTheUnlock() {
		G2GWallpaperSettings screen = start(G2GWallpaperSettings.class);
		// Without the unlock the screen builds the locked entry and leaves out the frame-rate
		// preference.
		assertNotNull(screen.findPreference("pref_locked"));
		assertNull(screen.findPreference(app.getString(R.string.pref_fps_key)));
	}

	@Test
	public void unlockedSettingsReachTheRunningWallpaper() {
		// Written before the settings screen starts, so the screen builds the unlocked preference
		// set.
		files.createFile(unlock, "true");
		G2GWallpaperService service = Robolectric.setupService(G2GWallpaperService.class);
		// held, as the host holds it: the preferences keep their listeners weakly
		engine = service.onCreateEngine();

		G2GWallpaperSettings screen = start(G2GWallpaperSettings.class);
		assertNull(screen.findPreference("pref_locked"));
		EditTextPreference name = (EditTextPreference) screen.findPreference(app.getString(R.string.pref_banner_name_key));
		// setText stores the value under the service's shared-preference name. The service field
		// then follows it through the engine held above.
		name.setText("Tree");
		assertEquals("Tree", app.getSharedPreferences(G2GWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString(app.getString(R.string.pref_banner_name_key), null));
		assertEquals("Tree", service.banner_name);
	}

	@Test
	public void fileHandlerKeepsAnswers() throws Exception {
		// a write cut short leaves an empty file: it reads empty, and the agreement shows again
		app.openFileOutput(eula, 0).close();
		assertEquals("", files.readFile(eula));
		// An empty answer is not "true", so the agreement screen stays open.
		assertFalse(start(G2GActivityEula.class).isFinishing());

		assertEquals("404", files.readFile("missing"));
		assertFalse(files.checkFile("missing"));
		files.createFile("answer", "false");
		assertEquals("false", files.readFile("answer"));
		files.updateFile("answer", "true");
		assertEquals("true", files.readFile("answer"));
		// createFile on an existing file replaces its content.
		files.createFile("answer", "no");
		assertEquals("no", files.readFile("answer"));
		// updateFile on a missing file creates it.
		files.updateFile("fresh", "yes");
		assertEquals("yes", files.readFile("fresh"));
	}
}
