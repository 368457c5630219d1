/*
 * Each test starts the service, hands it a BitmapSurfaceHolder so its engine draws into a bitmap,
 * and then reads or drives the engine's G2GLogicCenter and particle list directly. Settings go in
 * through the shared preferences the settings screen writes. Looper time only moves when the main
 * looper is idled, so frames(ms) sets how long the wallpaper is shown. Pace is measured by
 * counting posted frames and scheduled looper tasks. Pixel checks read the surface bitmap, or a
 * fresh bitmap passed to drawScene.
 */
package com.dortafen.lwp.v5.starlittree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The live wallpaper, run from its service as Android runs it, on a bitmap surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Rows kept clear at the top: screenY is the height less this, and tiles start one pixel below
	 * it.
	 */
	static final int STATUS_BAR = 24;
	final Context app = RuntimeEnvironment.getApplication();
	G2GWallpaperService service;
	G2GWallpaperService.LWPEngine engine;
	G2GLogicCenter logic;
	List<G2GWallpaperParticle> particles;
	BitmapSurfaceHolder surface;

	/**
	 * By now engine() has run onCreate and onSurfaceChanged, so the logic exists. particles is the
	 * logic's own list, not a copy, so later spawns and removals show through it.
	 */
	void start(int width, int height) {
		service = Robolectric.setupService(G2GWallpaperService.class);
		surface = new BitmapSurfaceHolder(width, height);
		engine = surface.engine(service);
		logic = engine.g2gLogicCenter;
		particles = logic.particleList;
	}

	void agree() {
		// updateFile creates the file when it is missing.
		new G2GFileHandler(app).updateFile(app.getString(R.string.file_eula_eula), "true");
	}

	/** Stores a setting as the settings screen does. */
	void set(int key, String value) {
		// commit() writes synchronously, so the value is stored before the next step runs.
		app.getSharedPreferences(G2GWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(app.getString(key), value).commit();
	}

	void frames(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A few frames hand the settings to the logic; then hidden, so the test ticks it by hand. */
	void settle() {
		engine.onVisibilityChanged(true);
		frames(100);
		engine.onVisibilityChanged(false);
	}

	void tick(int count) {
		for (int t = 0; t < count; t++) {
			// Each pass clears brainReady first, so every doThink call starts from the same flag
			// state.
			logic.brainReady = false;
			logic.doThink();
		}
	}

	G2GWallpaperParticle firstSpawn(String type) {
		set(R.string.pref_specialFX_key, type);
		set(R.string.pref_specialFX_amount_key, "32");
		settle();
		// With amount 32 a spawn comes every 33 ticks (see the spawn test), so this loop waits at
		// most that long.
		while (particles.isEmpty())
			tick(1);
		return particles.get(0);
	}

	/** Twinkles spawned every tick, the wallpaper shown for a while. */
	void runTwinkles() {
		set(R.string.pref_specialFX_key, "6");
		set(R.string.pref_specialFX_amount_key, "0");
		start(400, 800);
		engine.onVisibilityChanged(true);
		frames(300);
		assertFalse(particles.isEmpty());
	}

	void touch(int action, float x, float y) {
		// Down time, event time and meta state are left at 0; only the action and position vary.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void posterUntilAgreedThenTiles() {
		start(360, 640);
		engine.onVisibilityChanged(true);
		frames(200);
		int poster = Color.rgb(170, 20, 40);
		assertTrue(surface.posted > 0);
		// Pixel (180, 300) lies inside the poster, which fills the surface until the agreement is
		// written.
		assertEquals(poster, surface.bitmap.getPixel(180, 300));
		// the 180x320 poster is scaled to the surface
		assertEquals(poster, surface.bitmap.getPixel(355, 635));

		agree();
		frames(200);
		assertTrue(service.signedEula);
		assertNotEquals(poster, surface.bitmap.getPixel(180, 300));
	}

	@Test
	public void surfaceSizesTheTileGridBelowTheStatusBar() {
		start(1080, 1920);
		// screenX is the width less one: 1080 gives 1079, and 1079 / 4 = 269 for the tile width
		// below.
		assertEquals(1079, engine.screenX);
		assertEquals(1920 - STATUS_BAR, engine.screenY);
		assertEquals(1079 / 4, logic.tileSizeX);
		assertEquals((1920 - STATUS_BAR) / 4, logic.tileSizeY);
		assertEquals(logic.tileSizeX, logic.bitmapTiles[1][15].getWidth());
		assertEquals(logic.tileSizeY, logic.bitmapTiles[0][0].getHeight());
	}

	@Test
	public void rainbowTintStepsToItsTargetThenPicksAnother() {
		start(400, 800);
		logic.colorMode_rainbow = true;
		logic.colorSet[1] = logic.colorSet[0].clone();
		// With the current colour equal to the target, this call picks a new target into
		// colorSet[1] and its pace per channel into colorPacer.
		logic.determineNextColor(true);
		int[] to = logic.colorSet[1].clone(), pace = logic.colorPacer.clone();
		// the rainbow's channel budget of 420
		assertEquals(Math.min(420 - to[0] - to[1], 255), to[2]);

		// Each call moves each channel by its pace and clamps it at the target. For example, 100
		// with pace 30 toward 150 goes to 130, then to 150 rather than 160. Reaching the target
		// must take fewer than 46 calls.
		for (int t = 0; !Arrays.equals(to, logic.colorSet[0]); t++) {
			assertTrue("reached within twice fps ticks", t < 2 * 23);
			int[] from = logic.colorSet[0].clone();
			logic.determineNextColor(true);
			for (int c = 0; c < 3; c++) {
				int step = from[c] + pace[c];
				assertEquals(pace[c] > 0 ? Math.min(step, to[c]) : Math.max(step, to[c]), logic.colorSet[0][c]);
			}
		}
		// Once the target is reached, paint 0 holds it, with color_alphaOverlay as alpha.
		assertEquals(Color.argb(logic.color_alphaOverlay, to[0], to[1], to[2]), logic.lwpPaint[0].getColor());
		logic.determineNextColor(true);
		// The call after arriving picks a new target that differs from the old one.
		assertFalse(Arrays.equals(to, logic.colorSet[1]));
	}

	@Test
	public void filterTargetsComeOnlyFromCheckedColours() {
		start(400, 800);
		logic.colorMode_rainbow = false;
		// yellow and red unchecked
		logic.colorMode_filter = new boolean[] { true, false, false, true, true, true, true, true };
		// A fixed seed makes the 60 picks repeat the same way on every run.
		logic.random = new Random(7);
		Set<Integer> targets = new HashSet<Integer>();
		for (int pick = 0; pick < 60; pick++) {
			// Setting the current colour to the target each pass makes every call choose a new
			// target.
			logic.colorSet[0] = logic.colorSet[1].clone();
			logic.determineNextColor(true);
			targets.add(Color.rgb(logic.colorSet[1][0], logic.colorSet[1][1], logic.colorSet[1][2]));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(Color.GREEN, Color.MAGENTA, Color.WHITE, Color.CYAN,
				Color.BLUE, Color.BLACK)), targets);
	}

	@Test
	public void dualModeTintsTheSecondLayerWithTheComplement() {
		agree();
		set(R.string.pref_color_alpha_key, "255");
		start(400, 800);
		settle();
		logic.determineNextColor(true);
		logic.determineNextColor(false);
		int[] now = logic.colorSet[0];
		// The second layer gets the complement, e.g. (200, 100, 0) gives (55, 155, 255).
		assertEquals(Color.rgb(255 - now[0], 255 - now[1], 255 - now[2]), logic.lwpPaint[1].getColor());

		Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
		engine.drawScene(new Canvas(frame));
		// first tile: its own fill at (5, 30), the second layer's disc at its middle
		int top = STATUS_BAR + 1, disc = top + (800 - STATUS_BAR) / 8;
		assertEquals(logic.lwpPaint[0].getColor(), frame.getPixel(5, top + 5));
		assertEquals(logic.lwpPaint[1].getColor(), frame.getPixel(399 / 8, disc));

		// drawScene reads the service flag on each call, so the disc spot now shows paint 0.
		service.colorMode_dual = false;
		engine.drawScene(new Canvas(frame));
		assertEquals(logic.lwpPaint[0].getColor(), frame.getPixel(399 / 8, disc));
	}

	/** Rows holding the banner's pure green, the banner colour 1. */
	int[] greenRows() {
		// Both stay -1 when no pure green pixel is found.
		int first = -1, last = -1;
		for (int y = 0; y < surface.bitmap.getHeight(); y++)
			for (int x = 0; x < surface.bitmap.getWidth(); x++)
				if (surface.bitmap.getPixel(x, y) == Color.GREEN) {
					last = y;
					if (first < 0)
						first = y;
				}
		return new int[] { first, last };
	}

	@Test
	public void bannerDrawsTheFlavouredNameAtItsPlacementInItsColour() {
		agree();
		set(R.string.pref_banner_name_key, "HI");
		set(R.string.pref_banner_flavor_key, "9");
		set(R.string.pref_banner_color_key, "1");
		set(R.string.pref_banner_placement_key, "2");
		start(400, 800);
		engine.onVisibilityChanged(true);
		frames(300);
		assertEquals(" HI BFF", logic.banner_flavor_builder(logic.banner_flavor));
		// For 800 high: 25 + 24 + 155 * 2 = 359. Green rows must then start after 329 and end by
		// 369.
		int baseline = STATUS_BAR + 1 + STATUS_BAR + ((800 - STATUS_BAR) / 5) * 2;
		int[] rows = greenRows();
		assertTrue(Arrays.toString(rows), rows[0] > baseline - 30 && rows[1] <= baseline + 10);

		set(R.string.pref_banner_name_key, "");
		// An empty name draws no banner, so no green is left anywhere.
		frames(200);
		assertArrayEquals(new int[] { -1, -1 }, greenRows());
	}

	@Test
	public void effectsSpawnEveryAmountPlusOneTicks() {
		set(R.string.pref_specialFX_key, "4");
		set(R.string.pref_specialFX_amount_key, "2");
		start(400, 800);
		settle();
		// Waits for the first spawn so the count below starts from one.
		while (particles.isEmpty())
			tick(1);
		// With amount 2 a spawn comes every third tick: t = 1 and 2 keep 1, t = 3 gives 2, t = 6
		// gives 3.
		for (int t = 1; t <= 7; t++) {
			tick(1);
			assertEquals(1 + t / 3, particles.size());
		}
	}

	@Test
	public void everyEffectTypeMovesAndEnds() {
		start(400, 800);
		for (int type = 1; type <= 8; type++) {
			firstSpawn(String.valueOf(type));
			Map<G2GWallpaperParticle, String> seen = new HashMap<G2GWallpaperParticle, String>();
			boolean moved = false;
			for (int t = 0; t < 1000; t++) {
				for (G2GWallpaperParticle part : particles) {
					// Position and scale together form the key, so growing or shrinking in place
					// also counts as movement.
					String at = part.x + "," + part.y + "," + part.particleScaleCur;
					String was = seen.put(part, at);
					moved |= was != null && !was.equals(at);
				}
				tick(1);
			}
			// Removing the particles still alive leaves only those that ended during the 1000
			// ticks.
			seen.keySet().removeAll(particles);
			assertTrue("type " + type + " moves", moved);
			assertFalse("type " + type + " ends", seen.isEmpty());
		}
		set(R.string.pref_specialFX_key, "0");
		// Type 0 spawns nothing, so 40 ticks empty the list.
		settle();
		tick(40);
		assertTrue(particles.isEmpty());
	}

	@Test
	public void touchFollowsTheFingerAndParksOnLift() {
		start(400, 800);
		touch(MotionEvent.ACTION_DOWN, 120, 340);
		assertEquals(120f, logic.touchX, 0f);
		assertEquals(340f, logic.touchY, 0f);
		touch(MotionEvent.ACTION_MOVE, 130, 350);
		assertEquals(130f, logic.touchX, 0f);
		touch(MotionEvent.ACTION_UP, 130, 350);
		// On lift the touch is parked at -2500 on both axes, far off any surface.
		assertEquals(-2500f, logic.touchX, 0f);
		assertEquals(-2500f, logic.touchY, 0f);
	}

	@Test
	public void touchedParticlesReactByType() {
		start(400, 800);
		// twinkles come two at a time; a touch spawns glitter near the finger
		firstSpawn("6");
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		tick(1);
		// Two twinkles plus one glitter from the touch.
		assertEquals(3, particles.size());
		G2GWallpaperParticle glitter = particles.get(2);
		assertTrue(Math.abs(glitter.x - 200) <= 50 && Math.abs(glitter.y - 300) <= 50);
		touch(MotionEvent.ACTION_UP, 0, 0);

		// a bubble followed by the finger pops into children, each with its own speed
		Set<String> speeds = new HashSet<String>();
		// Tries up to 20 bubbles until one pops into children with at least two different speeds.
		for (int pop = 0; pop < 20 && speeds.size() < 2; pop++) {
			G2GWallpaperParticle bubble = firstSpawn("2");
			for (int t = 0; t < 40 && !bubble.imDone; t++) {
				// Moving the finger onto the bubble each tick keeps the touch on it until it pops.
				touch(MotionEvent.ACTION_MOVE, bubble.x, bubble.y);
				tick(1);
			}
			assertTrue(bubble.imDone);
			assertTrue(particles.size() > 1);
			speeds.clear();
			// its children, made on its row and immune to popping this tick
			for (G2GWallpaperParticle child : particles)
				if (child.spawnImmunity == 30 && child.y == bubble.y)
					speeds.add(child.hSpeed + "," + child.vSpeed);
		}
		assertTrue(speeds.size() > 1);
		touch(MotionEvent.ACTION_UP, 0, 0);

		// a rocket bursts into twenty
		G2GWallpaperParticle rocket = firstSpawn("4");
		// Touches 2 pixels inside the rocket's position.
		touch(MotionEvent.ACTION_DOWN, rocket.x + 2, rocket.y + 2);
		tick(1);
		assertTrue(rocket.imDone);
		assertEquals(21, particles.size());
		touch(MotionEvent.ACTION_UP, 0, 0);

		// a crawler stays on its row until touched, then drops
		G2GWallpaperParticle crawler = firstSpawn("1");
		int row = crawler.y;
		// Three untouched ticks leave the crawler on its row.
		tick(3);
		assertEquals(row, crawler.y);
		touch(MotionEvent.ACTION_DOWN, crawler.x + 2, crawler.y + 2);
		tick(1);
		touch(MotionEvent.ACTION_UP, 0, 0);
		tick(3);
		assertTrue(crawler.y > row);
	}

	@Test
	public void settingsChangedWhileRunningApplyAtOnce() {
		runTwinkles();

		set(R.string.pref_banner_name_key, "NEW");
		// Storing a setting while shown reaches the service at once and empties the particles.
		assertTrue(particles.isEmpty());
		assertEquals("NEW", service.banner_name);
		set(R.string.pref_specialFX_key, "4");
		assertEquals(4, service.specialFX_type);
		// The logic only picks up the service's new values on the frames that follow.
		frames(100);
		assertEquals("NEW", logic.banner_name);
		assertEquals(4, logic.specialFX_type);
	}

	/** Main looper tasks run in the next second of looper time. */
	int tasksInASecond() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + 1000;
		int count = 0;
		// Runs each task due within the next 1000 ms of looper time; every task run advances the
		// clock to its own time.
		for (; looper.getNextScheduledTaskTime().toMillis() <= end; count++)
			looper.runOneTask();
		return count;
	}

	@Test
	public void shownWallpaperKeepsItsPace() {
		agree();
		start(400, 800);
		engine.onVisibilityChanged(true);
		int early = tasksInASecond();
		frames(10000);
		int late = tasksInASecond();
		// After ten seconds the rate must stay under 1.5 times the early one, e.g. 30 early allows
		// at most 44.
		assertTrue(early + " then " + late, late < early * 3 / 2);
	}

	@Test
	public void newEngineRunsAtTheStoredFrameRate() {
		set(R.string.pref_fps_key, "10");
		start(400, 800);
		engine.onVisibilityChanged(true);
		frames(4000);
		// At 10 fps for 4 s that is 40 frames, with 2 either way allowed.
		assertTrue("frames " + surface.posted, Math.abs(surface.posted - 40) <= 2);
	}

	@Test
	public void previewEngineLeavesTheHomeEngineItsOwnLogic() {
		agree();
		start(400, 800);
		engine.onVisibilityChanged(true);
		frames(200);
		// the chooser previews on a smaller surface while home hides, then closes
		G2GWallpaperService.LWPEngine preview = new BitmapSurfaceHolder(200, 400).engine(service);
		preview.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		frames(200);
		// The home engine's logic is idle while only the preview is shown.
		assertFalse(logic.logicHandler.hasCallbacks(logic.think));
		preview.onVisibilityChanged(false);
		preview.onDestroy();
		engine.onVisibilityChanged(true);
		frames(200);
		// home's tiles still reach its bottom right corner
		assertNotEquals(Color.BLACK, surface.bitmap.getPixel(395, 795));
	}

	@Test
	public void hidingStopsBothLoopsAndShowingRestartsThem() {
		runTwinkles();

		engine.onVisibilityChanged(false);
		// Hiding empties the particles and removes the pending think callback, so 500 ms later no
		// frame has been posted.
		int posted = surface.posted;
		assertTrue(particles.isEmpty());
		assertFalse(logic.logicHandler.hasCallbacks(logic.think));
		frames(500);
		assertEquals(posted, surface.posted);

		engine.onVisibilityChanged(true);
		frames(300);
		assertTrue(surface.posted > posted);
		assertTrue(logic.logicHandler.hasCallbacks(logic.think));

		// After the surface is destroyed, no more frames are posted even though the engine was
		// shown.
		engine.onSurfaceDestroyed(surface);
		posted = surface.posted;
		frames(500);
		assertEquals(posted, surface.posted);
	}
}
