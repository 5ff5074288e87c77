/*
 * Robolectric tests of push handling. A GCM-style broadcast carrying a support command must change
 * the lobby balance, show a toast and raise an alert. A boot broadcast must rebuild the push
 * connector and restart the geo and beacon services that saved preferences enable. A token-refresh
 * intent sent to the instance-id service must log whether a token exists. Each test begins from
 * Device.reset.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telreno.droidarcade.services.FCMInstanceIdService;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.beacons.BeaconServiceController;
import ie.nordavex.extremepush.google.GoogleConnectionManager;
import ie.nordavex.extremepush.receivers.GCMReceiver;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	@Test
	public void aPushOnTheLobbyRunsItsSupportCommandAndShowsItsAlert() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "100".getBytes());
		Activity lobby = Device.start();
		// The push names a support command with its parameter. showWhenActive asks for an alert
		// even though the lobby is in front.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(lobby, GCMReceiver.class)
				.putExtra("title", "Weekend bonus").putExtra("text", "Enjoy 200 credits")
				.putExtra("command", "addcredit").putExtra("parameters", "200").putExtra("showWhenActive", "true");
		lobby.sendBroadcast(push);
		Device.idle(0);
		// Work handed to started services only runs when they are driven here, so the check comes
		// after both the looper and the services have run.
		Device.runStartedServices();

		// addcredit with 200 on a starting balance of 100 shows 300.
		assertEquals("300", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		assertTrue(ShadowToast.showedToast("200 credits have been added to your game by the Reflex Support Team"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Weekend bonus", shadowOf(alert).getTitle().toString());
		assertEquals("Enjoy 200 credits", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle(0);
		// The positive button only dismisses the alert, so it is no longer showing.
		assertFalse(alert.isShowing());
	}

	@Test
	public void bootRestoresTheConnectorAndStartsGeoAndBeacons() {
		Application app = RuntimeEnvironment.getApplication();
		// These are saved push settings that the boot path reads to decide whether geo and beacons
		// come back.
		app.getSharedPreferences("xtremepush", Context.MODE_PRIVATE).edit()
				.putBoolean("geo_enabled", true).putBoolean("beacons_enabled", true).commit();
		// Cleared so that the non-null check below proves the boot broadcast rebuilt the
		// connector.
		PushConnector.mPushConnector = null;
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED").setClass(app, GCMReceiver.class));
		Device.idle(0);
		assertNotNull(PushConnector.mPushConnector);
		assertTrue(GoogleConnectionManager.isCreated());
		// The beacon controller's private running flag, read by reflection.
		assertTrue((Boolean) ReflectionHelpers.getField(BeaconServiceController.getInstance(), "mRunning"));
	}

	@Test
	public void aTokenRefreshLogsWhetherATokenExists() {
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(app, FCMInstanceIdService.class));
		Device.runStartedServices();
		// A fresh install holds no token, so the first TOKEN log entry reports present = false.
		assertEquals("Token refreshed, present = false", ShadowLog.getLogsForTag("TOKEN").get(0).msg);
	}
}
