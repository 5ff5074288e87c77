/*
 * Robolectric tests of the lobby's free credit button. Each test writes engine files and then
 * starts the lobby through start. It taps the button and checks the toast, the balance, the button
 * label and the engine's event log. start writes credit.txt before LobbyTest.startLobby, so the
 * lobby shows that balance. It also stores the button and balance views in fields that buttonText,
 * watchBalance and the tests share, so it must run first. setUp resets Device before each test, so
 * no engine file from an earlier test is read.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class FreeCreditTest {
	/**
	 * Set by start; they stay null until start runs, so the helpers below need it called first.
	 */
	private ArcadeAndroidActivity lobby;
	private Button button;
	private TextView balance;

	@Before
	public void setUp() {
		Device.reset();
	}

	private ActivityController<ArcadeAndroidActivity> start(int credit) throws Exception {
		// The credit file has to exist before the lobby starts, because the lobby reads the
		// balance on start: start(1000) shows 1000.
		Files.write(Device.engineFile("credit.txt").toPath(), Integer.toString(credit).getBytes());
		ActivityController<ArcadeAndroidActivity> controller = LobbyTest.startLobby();
		lobby = controller.get();
		button = lobby.findViewById(R.id.free_credit_button);
		balance = lobby.findViewById(R.id.credit_display_text_view_lobby);
		return controller;
	}

	private String buttonText() {
		// Turns each run of whitespace, such as a line break in a two-line label, into one space,
		// so the label compares as COLLECT 500 CREDITS.
		return button.getText().toString().replaceAll("\\s+", " ");
	}

	/** Every text the balance shows from now on. */
	private List<String> watchBalance() {
		final List<String> shown = new ArrayList<>();
		// Records every text the view takes after each change, so a test can inspect the count-up
		// steps and not only the final value.
		balance.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});
		return shown;
	}

	@Test
	public void claimCountsUpBy500ThenCountsDownToTheNextClaimAlsoBackInTheLobby() throws Exception {
		ActivityController<ArcadeAndroidActivity> controller = start(1000);
		assertEquals("COLLECT 500 CREDITS", buttonText());
		assertTrue(button.isEnabled());
		List<String> shown = watchBalance();

		button.performClick();
		assertEquals("Claming free credit...", ShadowToast.getTextOfLatestToast());
		Device.idle(1000);
		assertEquals("1500", balance.getText().toString());
		// The count-up must show more than ten steps, starting near the old balance: from 1000 to
		// 1500 the first shown value is below 1100.
		assertTrue(shown.toString(), shown.size() > 10 && Integer.parseInt(shown.get(0)) < 1100);
		// After the claim the label becomes the time to the next claim, just under four hours,
		// because about a second has already passed.
		assertTrue(buttonText(), buttonText().matches("3:59:5\\d"));
		// The claim line lists the amount, the old balance and the new one: 500, 1000, 1500.
		assertTrue(new String(Files.readAllBytes(Device.engineFile("eventLog.txt").toPath())).matches("(?s).*\\[FREE CREDIT CLAIM\\]  \\S+, 500, 1000, 1500\n.*"));

		// back from another screen the lobby asks the engine again: the countdown goes on
		controller.pause().stop();
		// Restart and resume run the lobby's return path, so the countdown and the disabled button
		// must come from asking the engine again.
		controller.restart().resume();
		Device.idle(1000);
		assertTrue(buttonText(), buttonText().matches("3:59:5\\d"));
		assertFalse(button.isEnabled());
	}

	@Test
	public void aRefusedClaimShowsTheErrorAndEnablesTheButtonAndNoConnectionShowsTheDialog() throws Exception {
		start(1000);
		assertEquals("COLLECT 500 CREDITS", buttonText());
		// a claim reaches the engine after the lobby asked (the Facebook share's, say): the engine
		// refuses the lobby's, its cooldown running
		Files.write(Device.engineFile("freeCreditClaims.txt").toPath(), ("claimed=" + System.currentTimeMillis() / 1000 + "\n").getBytes());

		button.performClick();
		// The button stays disabled while the claim is in flight and is enabled again when the
		// refusal arrives; the balance stays 1000.
		assertFalse(button.isEnabled());
		Device.idle(1000);
		assertEquals("There was an error whilst claiming free credit, try again", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());
		assertEquals("1000", balance.getText().toString());

		// With no network the lobby shows a dialog instead of claiming, and the button stays
		// enabled.
		LobbyTest.networkDown();
		button.performClick();
		assertEquals("Please check your internet connection and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void anActiveBoostAddsToTheClaimAndItsLabelCountsDown() throws Exception {
		// An expiry 3590 seconds from now is less than an hour away, so the label reads 00:59 and
		// some seconds.
		long expiry = System.currentTimeMillis() / 1000 + 3590;
		Files.write(Device.engineFile("creditBoost.txt").toPath(), ("available=1\namount=250\nduration=3600\nexpiry=" + expiry + "\n").getBytes());
		start(1000);
		TextView boost = lobby.findViewById(R.id.boost_time_left_text_view_lobby);
		// The claim amount is the base 500 plus the boost amount 250, giving 750.
		assertEquals("COLLECT 750 CREDITS", buttonText());
		assertTrue(boost.isShown());
		String before = boost.getText().toString();
		assertTrue(before, before.matches("Boost Time Left 00:59:\\d\\d"));
		// A real sleep of more than a second moves the wall clock. The remaining time then
		// compares lower as a string, for example 00:59:49 against 00:59:50.
		Thread.sleep(1100);
		Device.idle(1000);
		assertTrue(boost.getText() + " after " + before, boost.getText().toString().compareTo(before) < 0);

		button.performClick();
		Device.idle(1000);
		// 1000 plus 750 gives 1750, and after the claim the boost label is no longer shown.
		assertEquals("1750", balance.getText().toString());
		assertFalse(boost.isShown());
	}
}
