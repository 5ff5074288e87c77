/*
 * Stand-in for the device's part under Robolectric, used by the start and the tests: it reports the
 * sounds that SoundPool loaded (Robolectric's SoundPool never does), opens the activity that another
 * one started, as the device would, and reads back what is on screen.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreno.droidarcade.ArcadeApplication;
import com.telreno.droidarcade.NativeInterfaceFactory;
import com.telreno.droidarcade.ObservingService;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Device {
	private Device() {}

	/**
	 * A fresh process for the app, as the device gives each start: Robolectric keeps the app's
	 * static state from one test to the next in the same class, so a test that starts the app again
	 * calls this first.
	 */
	public static void reset() {
		// Only these fields go back to their start values; other static state stays from the
		// earlier start, unlike a new process.
		ReflectionHelpers.setStaticField(NativeInterfaceFactory.class, "mSetupComplete", false);
		ReflectionHelpers.setStaticField(ObservingService.class, "instance", null);
		ReflectionHelpers.setStaticField(ArcadeApplication.class, "mGameManifestManager", null);
		ReflectionHelpers.setStaticField(ArcadeApplication.class, "mActivity", null);
		ReflectionHelpers.setStaticField(ArcadeApplication.class, "mNeedColdStart", true);
		ReflectionHelpers.setStaticField(ArcadeApplication.class, "soundPool", null);
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
	}

	/** A file in the app's files folder, the engine's storage path. */
	public static File engineFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	/** Reports each raw sound as loaded to the listener that ArcadeApplication set on its pool. */
	public static void reportSoundsLoaded() {
		SoundPool pool = ReflectionHelpers.getStaticField(ArcadeApplication.class, "soundPool");
		if (pool == null) return;
		for (Field field : R.raw.class.getFields()) {
			try {
				shadowOf(pool).notifyResourceLoaded(field.getInt(null), true);
			} catch (IllegalArgumentException notLoadedByThePool) {
				// e.g. the splash videos: the pool never loaded them
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs the main looper for the given time, as the clock goes on on a device: a millisecond at a
	 * time, so that what a task posts a little later runs within the time too.
	 */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		for (long elapsed = 0; elapsed < millis; elapsed++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	/** The launcher activity, created, started and resumed. */
	public static SplashScreenActivity splash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		reportSoundsLoaded();
		return splash;
	}

	/** Starts the app and runs past the splash's delay; returns the screen that the splash opened. */
	public static Activity start() {
		return follow(splashAndWait());
	}

	static SplashScreenActivity splashAndWait() {
		SplashScreenActivity splash = splash();
		idle(3500);
		return splash;
	}

	/** Opens the activity that {@code from} started last, as the device would; null when it started none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity(); // the most recent start; older ones are stale
		while (shadowOf(from).getNextStartedActivity() != null);
		if (next == null || next.getComponent() == null) return null;
		try {
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			ActivityController<T> opened = Robolectric.buildActivity(type, next).setup();
			reportSoundsLoaded(); // the lobby loads its sounds into a new pool
			idle(0);
			return opened;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that {@link #open} opens. */
	public static <T extends Activity> T follow(Activity from) {
		ActivityController<T> opened = open(from);
		return opened == null ? null : opened.get();
	}

	/** Runs the services that the app started (Robolectric runs none), as the device would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (i.getComponent() == null) continue; // another app's service (billing's bind), not ours to run
			try {
				Class<?> type = Class.forName(i.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					// handleIntent runs the intent on this thread at once, where a device's
					// IntentService works on its own worker thread.
					Robolectric.buildIntentService((Class<? extends IntentService>) type, i).create().handleIntent();
				} else {
					// Each start gets flags 0 and start id 1, where a device numbers a service's
					// starts upward.
					Robolectric.buildService((Class<? extends Service>) type, i).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		idle(0);
	}

	/** The texts of the text views that are shown under {@code root}, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || view.getAlpha() == 0f) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) texts.add(text.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
