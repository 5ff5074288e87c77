/*
 * Robolectric tests of support commands. Commands are read from supportTasks.txt and carried out
 * when the lobby starts. One test covers credit, per-game credit, discount mode, early access, log
 * sending and message commands. The other covers purging and installing games, unlocking early
 * access and a hard reset that waits for confirmation. The helpers read and write engine files,
 * install a game box before start, and find a game's lobby tile by the id tag on its button.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ContentServer;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class SupportCommandTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	private static void write(String file, String text) throws Exception {
		Files.write(Device.engineFile(file).toPath(), text.getBytes());
	}

	private static String read(String file) throws Exception {
		File f = Device.engineFile(file);
		// An absent file reads as the empty string, so contains checks simply fail.
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	/** The status text of a game's tile in the lobby (DOWNLOAD, PLAY, GET EARLY ACCESS...). */
	private static String tile(Activity lobby, String gameId) {
		View play = find(lobby.getWindow().getDecorView(), gameId);
		// Each game's Button is tagged with its id, and the texts of its parent hold the tile's
		// status.
		return Device.texts((View) play.getParent()).toString();
	}

	private static View find(View view, String tag) {
		// A depth-first search for the first Button whose tag equals the game id, returning null
		// if there is none.
		if (view instanceof Button && tag.equals(view.getTag())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void installBeforeStart(String gameId) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Copied before the lobby starts, so the game counts as installed at launch.
		Files.copy(Paths.get("stubs/content/Android/PubFruits/1.0.0/" + gameId + ".box.masu"), new File(dir, gameId + ".box").toPath());
	}

	@Test
	public void creditDiscountMessageLogsAndEarlyAccessCommandsAreCarriedOutOnTheLobby() throws Exception {
		write("credit.txt", "100");
		write("player.txt", "accessLevel=1\n");
		// setcredit takes 100 to 1000 and addcredit takes that to 1250. The JSON command credits
		// tornado's own store. displaymessage splits at the first colon only, so the message keeps
		// Welcome: back.
		write("supportTasks.txt", "setcredit:1000\naddcredit:250\naddCreditJSON:{\"showAlert\":false,\"message\":\"\",\"gameID\":\"tornado\",\"creditAmount\":300}\n"
				+ "setdiscountmode:true\ndisableEarlyAccess:festiveFrenzy\nsendlogs\ndisplaymessage:Hello:Welcome: back\n");
		Activity lobby = Device.start();
		Device.idle(1000);

		assertEquals("1250", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		assertTrue(ShadowToast.showedToast("Your credit has been set to 1000 by the Reflex Support Team"));
		assertTrue(ShadowToast.showedToast("250 credits have been added to your game by the Reflex Support Team"));
		String log = read("eventLog.txt");
		// SUPPORT lines log the amount, then the balance before and after.
		assertTrue(log, log.contains("[SUPPORT SET      ]  1000, 100, 1000") && log.contains("[SUPPORT ADD      ]  250, 1000, 1250"));
		assertEquals(300, NativeInterface.GetCreditStore("tornado"));
		assertTrue(NativeInterface.IsDiscountModeEnabled());
		// disableEarlyAccess drops access from 1 to 0 and locks festiveFrenzy again.
		assertEquals(0, NativeInterface.GetPlayerAccessLevel());
		assertTrue(tile(lobby, "festiveFrenzy"), tile(lobby, "festiveFrenzy").contains("GET EARLY ACCESS"));
		String id = new DeviceUUIDFactory(lobby).getDeviceUuid().toString().replace("-", "");
		// sendlogs writes a deviceLogs input line carrying the device UUID with its dashes
		// removed.
		assertTrue(read("engineInput.log"), read("engineInput.log").contains("deviceLogs " + id + " "));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(message).getTitle().toString());
		assertEquals("Welcome: back", shadowOf(message).getMessage().toString());
	}

	@Test
	public void gameCommandsPurgeInstallUnlockAndHardResetAfterConfirming() throws Exception {
		// The content server provides the download that installgame needs.
		ContentServer.start();
		write("credit.txt", "700");
		installBeforeStart("tornado");
		write("supportTasks.txt", "purgeresources\ninstallgame:crazyCrowns\nenableEarlyAccess:festiveFrenzy\nhardreset\n");
		Activity lobby = Device.start();
		File installed = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "crazyCrowns.box");
		GameManifestManager games = ArcadeApplication.getGameManifestManager();
		// Waits up to 200 rounds of about 50 ms, roughly ten seconds, until the box exists and its
		// download task has finished.
		for (int i = 0; i < 200 && (!installed.exists() || games.isTaskRunning("crazyCrowns")); i++) {
			Thread.sleep(50);
			Device.idle(50);
		}
		assertTrue(installed.exists());
		// purgeresources removed the preinstalled tornado, so its tile offers a download again.
		assertTrue(tile(lobby, "tornado"), tile(lobby, "tornado").contains("DOWNLOAD"));
		// enableEarlyAccess raises access to 1 and unlocks festiveFrenzy, which is not installed,
		// so it shows DOWNLOAD.
		assertTrue(tile(lobby, "festiveFrenzy"), tile(lobby, "festiveFrenzy").contains("DOWNLOAD"));
		assertEquals(1, NativeInterface.GetPlayerAccessLevel());

		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WARNING", shadowOf(reset).getTitle().toString());
		// The hard reset waits for confirmation, so the balance is still 700 until then.
		assertEquals("700", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle(1000);
		assertEquals("0", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		// Confirming the reset zeroes the balance and deletes the installed game.
		assertFalse(installed.exists());
	}
}
