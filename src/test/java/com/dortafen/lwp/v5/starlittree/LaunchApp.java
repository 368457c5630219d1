/*
 * Drives the app the way a device host would, in one test run under Robolectric with native
 * graphics. The launcher class comes from the package's launch intent, the wallpaper service from
 * a query on the wallpaper interface, and the settings class from that service's descriptor. Each
 * activity is captured by drawing its decor view into a bitmap. The wallpaper is captured by
 * reading the surface bitmap its engine drew into.
 */
package com.dortafen.lwp.v5.starlittree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part and no more. It opens the launcher activity, runs the
 * registered wallpaper service on a 1080x1920 surface for about two seconds, opens the settings
 * activity that the wallpaper descriptor names, and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();

		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = startActivity(launch.getComponent().getClassName());
		save(screenshot(launcher.getWindow().getDecorView()), "launcher");

		// Takes the first service that answers the wallpaper interface. GET_META_DATA is needed so
		// WallpaperInfo can later read the descriptor from the service's metadata.
		ResolveInfo wallpaper = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
				PackageManager.GET_META_DATA).get(0);
		// asSubclass throws ClassCastException if the registered service is not a
		// G2GWallpaperService.
		G2GWallpaperService service = (G2GWallpaperService) Robolectric
				.buildService(Class.forName(wallpaper.serviceInfo.name).asSubclass(G2GWallpaperService.class))
				.create().get();
		BitmapSurfaceHolder surface = new BitmapSurfaceHolder(1080, 1920);
		G2GWallpaperService.LWPEngine engine = surface.engine(service);
		engine.onVisibilityChanged(true);
		// Advances the looper clock by two seconds and runs the work due within it, which is when
		// the shown engine draws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		save(surface.bitmap, "wallpaper");
		// Hidden before the settings screen starts, so the engine's looper work stops.
		engine.onVisibilityChanged(false);

		String settings = new WallpaperInfo(context, wallpaper).getSettingsActivity();
		Activity settingsActivity = startActivity(settings);
		save(screenshot(settingsActivity.getWindow().getDecorView()), "settings");
	}

	static Activity startActivity(String className) throws ClassNotFoundException {
		// setup() runs create, start, resume and visible, so the decor view is laid out before it
		// is drawn.
		return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class)).setup().get();
	}

	static Bitmap screenshot(View view) {
		// Runs pending layout work first. A view with zero width or height would make createBitmap
		// throw.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
