/*
 * Robolectric tests of the preferences screen, reached from the lobby through the downloads
 * screen. openPreferences starts the app, taps settings, and finds the PURCHASES button in the
 * downloads window. It then taps that button's sibling to open the preferences; tap clicks a list
 * row by its title. The tests check the web pages in the help and legal dialogs and the analytics
 * opt-out. They also check the support email chooser, with its body and the log attachment read
 * back through the content resolver. freshProcess resets Device before each test.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	private static Button findButton(View view, String text) {
		// A depth-first search that returns the first Button whose text equals the given text, or
		// null if the tree has none.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static PreferencesActivity openPreferences() {
		Activity lobby = Device.start();
		lobby.findViewById(R.id.settings_button_lobby).performClick();
		Activity downloads = Device.follow(lobby);
		// The preferences entry is found by position, as the second child of the PURCHASES
		// button's parent, not by id.
		Button purchases = findButton(downloads.getWindow().getDecorView(), "PURCHASES");
		((ViewGroup) purchases.getParent()).getChildAt(1).performClick();
		return Device.follow(downloads);
	}

	private static void tap(PreferencesActivity prefs, String title) {
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Preference rows match, and their titles are compared by content.
			if (item instanceof android.preference.Preference && title.contentEquals(((android.preference.Preference) item).getTitle())) {
				shadowOf(list).performItemClick(i);
				Device.idle(0);
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	@Test
	public void preferencesShowTheListHelpDialogsAndTheAnalyticsOptOut() {
		PreferencesActivity prefs = openPreferences();
		List<String> texts = Device.texts(prefs.getListView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Contact support", "Free credit help", "Legal", "Opt out of analytics")));

		tap(prefs, "Free credit help");
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals("file:///android_asset/freeCreditHelp.html", shadowOf((WebView) shadowOf(help).getView()).getLastLoadedUrl());
		// The negative button closes the help dialog.
		help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle(0);
		assertFalse(help.isShowing());

		tap(prefs, "Legal");
		AlertDialog legal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("file:///android_asset/legal.html", shadowOf((WebView) shadowOf(legal).getView()).getLastLoadedUrl());

		// Each tap flips the opt-out: the first sets it to true and the second back to false.
		tap(prefs, "Opt out of analytics");
		assertTrue(GoogleAnalytics.getInstance(prefs).getAppOptOut());
		tap(prefs, "Opt out of analytics");
		assertFalse(GoogleAnalytics.getInstance(prefs).getAppOptOut());
	}

	@Test
	public void contactSupportOpensTheEmailChooserWithTheLogAttached() throws Exception {
		// This event log must appear at the start of the attachment.
		Files.write(Device.engineFile("eventLog.txt").toPath(), "GAME START tornado\n".getBytes());
		PreferencesActivity prefs = openPreferences();
		tap(prefs, "Contact support");

		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send via email", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Problem Report: Android", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		// The texture format is part of the body's model line, so it must not be null.
		assertNotNull(NativeInterfaceFactory.SupportedTextureCompressionFormat());
		String id = new DeviceUUIDFactory(prefs).getDeviceUuid().toString().replace("-", "").toUpperCase();
		// The body starts with the device id, the app version, the model line ending in the
		// texture format, and the OS release.
		assertTrue(body, body.startsWith("Device ID: " + id + "\nApplication version: Pub Fruits 1.0.0 (1)\nDevice model: "
				+ Build.BRAND + " " + Build.MODEL + " (" + Build.DEVICE + ") (" + NativeInterfaceFactory.SupportedTextureCompressionFormat()
				+ ")\nOS: Android_" + Build.VERSION.RELEASE + "\n"));
		Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.telreno.droidarcade.genericprovider", log.getAuthority());
		try (InputStream in = prefs.getContentResolver().openInputStream(log)) {
			String attached = new String(in.readAllBytes());
			assertTrue(attached, attached.startsWith("GAME START tornado\n"));
			// The attachment read through the provider equals the engine's emailLog.bin file.
			assertEquals(new String(Files.readAllBytes(Device.engineFile("emailLog.bin").toPath())), attached);
		}
	}
}
