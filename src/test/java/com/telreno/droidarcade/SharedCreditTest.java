/*
 * Robolectric tests of balance sharing with the sibling slots app. When SharedDataService is
 * started by the sibling, it broadcasts a file-provider URI for credit.txt together with this
 * device's UUID, then finishes. When the lobby receives the sibling's broadcast with such a URI,
 * it replaces its balance with the file's contents.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class SharedCreditTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	@Test
	public void startedByTheSiblingItSharesTheBalanceFileAndFinishes() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "4321".getBytes());
		Application app = RuntimeEnvironment.getApplication();
		// This is the intent a sibling app sends, naming SharedDataService explicitly by
		// component.
		Intent sibling = new Intent().setComponent(new ComponentName("com.telreno.droidarcade", "com.telreno.droidarcade.SharedDataService"));
		// SharedDataService is an activity, so it is built and taken through its lifecycle like
		// one.
		SharedDataService service = Robolectric.buildActivity(SharedDataService.class, sibling).setup().get();

		// It finishes as soon as it has shared the file.
		assertTrue(service.isFinishing());
		Intent shared = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.telreno.droidarcadeslots.BROADCAST".equals(i.getAction())).findFirst().get();
		assertEquals("com.telreno.droidarcadeslots", shared.getPackage());
		assertEquals("application/data", shared.getType());
		// The device_id extra must equal the UUID that DeviceUUIDFactory gives for this app.
		assertEquals(new DeviceUUIDFactory(app).getDeviceUuid().toString(), shared.getStringExtra("device_id"));
		assertEquals("com.telreno.droidarcade.fileprovider", shared.getData().getAuthority());
		try (InputStream in = app.getContentResolver().openInputStream(shared.getData())) {
			// Reading the URI through the content resolver proves the file provider serves
			// credit.txt. trim allows for trailing whitespace.
			assertEquals("4321", new String(in.readAllBytes()).trim());
		}
	}

	@Test
	public void theSiblingsBroadcastOfItsBalanceFileSetsTheLobbyBalance() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "100".getBytes());
		Activity lobby = Device.start();
		File siblingStore = Device.engineFile("siblingCredit.txt");
		// The sibling's file is placed in the engine directory, so the app's own file provider can
		// hand out a URI for it.
		Files.write(siblingStore.toPath(), "2500".getBytes());
		Uri uri = FileProvider.getUriForFile(lobby, "com.telreno.droidarcade.fileprovider", siblingStore);

		lobby.sendBroadcast(new Intent("com.telreno.droidarcade.BROADCAST").setDataAndType(uri, "application/data")
				.putExtra("device_id", new DeviceUUIDFactory(lobby).getDeviceUuid().toString()));
		Device.idle(0);
		assertEquals("2500", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		// The balance is replaced, not added to: 100 becomes 2500.
		assertEquals(2500, NativeInterface.GetCreditStore());
	}
}
