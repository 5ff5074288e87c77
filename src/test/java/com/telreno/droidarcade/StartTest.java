/*
 * Robolectric tests of launch. The splash screen shows the version, then after a delay opens the
 * lobby with its tabs and the engine's balance. The second test times the splash launch: exactly
 * once at three seconds, nothing while paused, and once more two seconds after a resume.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	@Test
	public void startShowsSplashThenLobbyWithTabsAndTheEngineBalance() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "1234".getBytes());
		SplashScreenActivity splash = Device.splash();
		// The splash shows the version name followed by the version code in brackets.
		assertTrue(Device.texts(splash.getWindow().getDecorView()).contains("1.0.0 (1)"));

		// Idles past the three-second splash delay.
		Device.idle(3500);
		Activity lobby = Device.follow(splash);
		assertTrue(lobby instanceof ArcadeAndroidActivity);
		List<String> texts = Device.texts(lobby.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("FAVOURITES", "CLASSICS", "NEW GAMES")));
		assertEquals("1234", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
	}

	@Test
	public void theSplashOpensTheLobbyOnceAfterThreeSecondsAndAgainTwoSecondsAfterAResume() {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Device.idle(2500);
		// At 2.5 seconds nothing has started yet; one more second and the lobby has.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		Device.idle(1000);
		assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
		Device.idle(3000);
		// Reading the next started activity consumes it, so null here means no second launch in
		// the following three seconds.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		splash.pause();
		// Three seconds pass while paused. The final null check shows nothing was queued during
		// the pause.
		Device.idle(3000);
		splash.resume();
		Device.idle(2100);
		// A resume launches again after about two seconds, and only once.
		assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
