/*
 * Runs a live wallpaper whose engine copies settings from shared preferences into service fields,
 * hands them to its own G2GLogicCenter each frame, and draws tiles, particles and an optional
 * banner on a handler-driven loop. The engine constructor reads preferences before it creates
 * G2GLogicCenter, which is why the change handler checks it for null. Visibility drives the loop:
 * becoming visible calls loopRestart, which posts both the logic think runnable and the draw
 * runnable. Each drawn frame reposts itself while visible, and hiding or losing the surface
 * removes the callbacks. Until a stored EULA flag reads true, only the EULA poster is drawn.
 */
package com.dortafen.lwp.v5.starlittree;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class G2GWallpaperService extends WallpaperService {
	private G2GFileHandler g2gFileHandler;
	/**
	 * Frames per second; loopRestart divides 1000 by it to get the frame period, so it must stay
	 * positive.
	 */
	private int fps_rate = 23;
	/**
	 * Time of the last scheduled frame, updated by loopRestart and read there and by the debug
	 * overlay to measure elapsed time.
	 */
	long systemTimeOld = System.currentTimeMillis();
	public static final String SHARED_PREFS_NAME = "sama_settings";
	public int specialFX_type = 0, specialFX_amount = 0;
	public String banner_name = "";
	public int banner_flavor = 0, banner_placement = 0, banner_color = 0;
	/**
	 * Receives the bounds of the banner's first character each frame; its height is used to centre
	 * the banner vertically.
	 */
	public Rect banner_Rect;
	boolean colorMode_dual = false, colorMode_rainbow = false;
	public int color_alphaOverlay = 151;
	/**
	 * Eight per-colour enable flags in the order green, yellow, red, violet, white, cyan, blue,
	 * black, allocated on the first preference read.
	 */
	boolean[] colorMode_filter;

	/**
	 * Rechecked from the file after every frame until it becomes true.
	 */
	boolean signedEula = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new LWPEngine();
	}

	/*
	 * **********************************************************************
	 * SERVICE ENGINE
	 * ***********************************************************************
	 */
	class LWPEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler loopHandler = new Handler();
		SharedPreferences sharedPrefs;
		/**
		 * Replaced in onSurfaceChanged with the width minus 1 and the height minus the status bar.
		 */
		public int screenX = 480, screenY = 800;
		G2GLogicCenter g2gLogicCenter;
		private boolean lwpVisible;
		/**
		 * -2500 marks no touch; it is set on finger up and copied to the logic center.
		 */
		private float touchX = -2500, touchY = -2500;

		LWPEngine() {
			super();

			sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			sharedPrefs.registerOnSharedPreferenceChangeListener(this);
			// The null key forces every field to load before the first frame; the engine's
			// g2gLogicCenter is still null here, so the particle clear at the end is skipped.
			onSharedPreferenceChanged(sharedPrefs, null);

			g2gFileHandler = new G2GFileHandler(G2GWallpaperService.this);
			g2gFileHandler.logPrefix = "G2GWallpaperService";
			// Needs g2gFileHandler, so it must follow the handler's creation.
			signedEula = getEulaStatus();

			g2gLogicCenter = new G2GLogicCenter(G2GWallpaperService.this);
			banner_Rect = new Rect();
		}

		/**
		 * Re-reads every setting whatever the key; numeric settings are stored as strings and
		 * parsed, so a non-numeric value throws NumberFormatException, and a missing alpha key
		 * gives 151.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			fps_rate = Integer.parseInt(prefs.getString(
					getString(R.string.pref_fps_key),
					getString(R.string.program_fps_default)));
			colorMode_dual = prefs.getBoolean(
					getString(R.string.pref_color_dualMode_key), true);
			colorMode_rainbow = prefs.getBoolean(
					getString(R.string.pref_color_rainbowMode_key), true);
			specialFX_type = Integer.parseInt(prefs.getString(
					getString(R.string.pref_specialFX_key), "0"));
			specialFX_amount = Integer.parseInt(prefs.getString(
					getString(R.string.pref_specialFX_amount_key), "8"));
			banner_name = prefs.getString(
					getString(R.string.pref_banner_name_key), "");
			banner_flavor = Integer.parseInt(prefs.getString(
					getString(R.string.pref_banner_flavor_key), "0"));
			banner_placement = Integer.parseInt(prefs.getString(
					getString(R.string.pref_banner_placement_key), "0"));
			banner_color = Integer.parseInt(prefs.getString(
					getString(R.string.pref_banner_color_key), "0"));
			color_alphaOverlay = Integer.parseInt(prefs.getString(
					getString(R.string.pref_color_alpha_key), "151"));

			if (banner_name.length() <= 0)
				banner_name = "";

			if (colorMode_filter == null) {
				colorMode_filter = new boolean[8];
			}

			colorMode_filter[0] = prefs.getBoolean(
					getString(R.string.pref_color_key_green), true);
			colorMode_filter[1] = prefs.getBoolean(
					getString(R.string.pref_color_key_yellow), true);
			colorMode_filter[2] = prefs.getBoolean(
					getString(R.string.pref_color_key_red), true);
			colorMode_filter[3] = prefs.getBoolean(
					getString(R.string.pref_color_key_violet), true);
			colorMode_filter[4] = prefs.getBoolean(
					getString(R.string.pref_color_key_white), true);
			colorMode_filter[5] = prefs.getBoolean(
					getString(R.string.pref_color_key_cyan), true);
			colorMode_filter[6] = prefs.getBoolean(
					getString(R.string.pref_color_key_blue), true);
			colorMode_filter[7] = prefs.getBoolean(
					getString(R.string.pref_color_key_black), true);

			// After any change, existing particles are discarded once the logic center exists.
			if (g2gLogicCenter != null) {
				g2gLogicCenter.clearParticleList();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
			loopHandler.removeCallbacks(draw);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Hiding stops both the draw loop and the logic center's think callback and empties
			// the particle list; showing restarts both through loopRestart.
			this.lwpVisible = visible;
			if (this.lwpVisible) {
				loopRestart();
			} else {
				loopHandler.removeCallbacks(draw);
				g2gLogicCenter.lwpVisible = false;
				g2gLogicCenter.logicHandler.removeCallbacks(g2gLogicCenter.think);
				g2gLogicCenter.clearParticleList();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Example: a 1080x1920 surface with a 72 px status bar gives screenX 1079 and screenY
			// 1848.
			screenX = width - 1;
			screenY = height - getStatusBarHeight();

			g2gLogicCenter.gfxResize(screenX, screenY);
			g2gLogicCenter.clearParticleList();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag stops a running drawFrame from rescheduling after the surface is
			// gone.
			this.lwpVisible = false;
			loopHandler.removeCallbacks(draw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Intentionally empty
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			// DOWN and MOVE track the finger and UP parks the point at -2500; other actions keep
			// the last position.
			if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				touchX = -2500;
				touchY = -2500;
			}

			g2gLogicCenter.touchX = touchX;
			g2gLogicCenter.touchY = touchY;

			super.onTouchEvent(event);
		}

		/**
		 * drawFrame reposts this runnable before the rest runs, but the post only executes after
		 * run returns, so the settings pushed below apply to the next frame.
		 */
		private final Runnable draw = new Runnable() {
			public void run() {
				drawFrame();

				if (!signedEula) {
					signedEula = getEulaStatus();
				}

				g2gLogicCenter.fps_rate = fps_rate;
				g2gLogicCenter.getServiceVariables(specialFX_type,
						specialFX_amount, banner_name, banner_flavor,
						banner_placement, banner_color, colorMode_dual,
						colorMode_rainbow, colorMode_filter,
						color_alphaOverlay, lwpVisible);

				g2gLogicCenter.brainReady = false;
				// Indices 0 to 1 measure only the first character; drawScene uses its height for
				// the banner's vertical placement.
				if (g2gLogicCenter.banner_Paint != null && banner_name != "" && banner_name != null)
					g2gLogicCenter.banner_Paint.getTextBounds(banner_name, 0, 1,
							banner_Rect);
			}
		};

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;

			// unlockCanvasAndPost sits in finally so the surface is released even if drawScene
			// throws.
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					drawScene(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}

			}

			// Rescheduling only while visible keeps the loop running by itself and lets hiding end
			// it.
			if (lwpVisible) {
				loopRestart();
			}
		}

		void drawScene(Canvas canvas) {
			
			canvas.save();
			// Everything is shifted below the status bar; the banner's y adds the status bar
			// height again on top of this.
			canvas.translate(0, getStatusBarHeight() + 1);
			canvas.drawColor(Color.BLACK);
			
			if (signedEula) {
				// x walks tileSide columns, is reset to -1 at the row end so the increment restarts
				// at 0, and the loop breaks after the last row. The bitmap index is
				// row * tileSide + x, e.g. row 2, column 1 is index 9.
				int row = 0;
				Paint tempPaint = new Paint();
				tempPaint.setARGB(255, 255, 0, 0);
				// Walks the 4 rows of tiles, restarting x at the end of each row
				for (int x = 0; x < G2GLogicCenter.tileSide; x++) {
					// First layer - All the Tiles
					canvas.drawBitmap(
							g2gLogicCenter.bitmapTiles[0][(row * G2GLogicCenter.tileSide) + x],
							g2gLogicCenter.tileSizeX * x,
							g2gLogicCenter.tileSizeY * row,
							g2gLogicCenter.lwpPaint[0]);

					// Second layer - All the Mirroring Tiles
					if (colorMode_dual) {
						// Dual mode draws the mirroring layer with its own paint lwpPaint[1];
						// otherwise it shares the base paint.
						canvas.drawBitmap(
								g2gLogicCenter.bitmapTiles[1][(row * G2GLogicCenter.tileSide) + x],
								g2gLogicCenter.tileSizeX * x,
								g2gLogicCenter.tileSizeY * row,
								g2gLogicCenter.lwpPaint[1]);
					} else {
						canvas.drawBitmap(
								g2gLogicCenter.bitmapTiles[1][(row * G2GLogicCenter.tileSide) + x],
								g2gLogicCenter.tileSizeX * x,
								g2gLogicCenter.tileSizeY * row,
								g2gLogicCenter.lwpPaint[0]);
					}

					if (x == G2GLogicCenter.tileSide - 1) {
						if (row == G2GLogicCenter.tileSide - 1) {
							break;
						}
						row++;
						x = -1;
					}
				}

				// Draw all wallpaper objects that are tagged to be drawn 'Bottom' == True
				g2gLogicCenter.doDraw(canvas, true);
				if (banner_name != "") {
					// Centred horizontally at half of screenX plus 1, less half the text width.
					// Vertically, placement picks a fifth of screenY: screenY 1600 and placement 2
					// give 640, plus the status bar height and half the first character's height.
					canvas.drawText(
							g2gLogicCenter.banner_flavor_builder(banner_flavor),
							((screenX / 2) + 1)
									- (g2gLogicCenter.banner_Paint
											.measureText(g2gLogicCenter
													.banner_flavor_builder(banner_flavor)) / 2),
							(getStatusBarHeight()
									+ ((screenY / 5) * banner_placement) + (banner_Rect
										.height() / 2)),
							g2gLogicCenter.banner_Paint);
				}

				// Draw all wallpaper objects that are not tagged to be drawn 'Bottom' == True
				g2gLogicCenter.doDraw(canvas, false);
				// Shows the configured fps against the rate implied by the time since the last
				// scheduled frame, and the particle count.
				if (getResources().getBoolean(R.bool.program_debug)) {
					canvas.drawText(
							String.valueOf(fps_rate)
									+ ">"
									+ String.valueOf((1000 / Math.max(1, System
											.currentTimeMillis() - systemTimeOld))),
							0, 15.0f, tempPaint);
					canvas.drawText("Objects:"
							+ String.valueOf(g2gLogicCenter.particleList.size()), 0, 35.0f,
							tempPaint);
				}
			} else {
				
				canvas.drawBitmap(g2gLogicCenter.dortafenEulaPoster, 0, 0, null);
			}
			
			canvas.restore();
		}

		/**
		 * Keeps frames about 1000 / fps_rate ms apart. With fps 23, timeGap is 43: 30 ms elapsed
		 * posts draw in 13 ms, 50 ms posts it at once, and exactly 43 waits a full 43. think is
		 * always posted with no delay.
		 */
		public void loopRestart() {
			long currentTime = System.currentTimeMillis();
			long timeSpace = currentTime - systemTimeOld;
			long timeGap = (1000 / fps_rate);

			// Clearing first avoids duplicate draw and think callbacks when both a visibility
			// change and drawFrame call this.
			loopHandler.removeCallbacks(draw);
			if (lwpVisible) {
				g2gLogicCenter.lwpVisible = this.lwpVisible;
				g2gLogicCenter.logicHandler.removeCallbacks(g2gLogicCenter.think);
				g2gLogicCenter.logicHandler.postDelayed(g2gLogicCenter.think, 0);

				if (timeSpace > timeGap) {
					loopHandler.postDelayed(draw, 0);
				} else if (timeSpace < timeGap) {
					loopHandler.postDelayed(draw, timeGap - timeSpace);
				} else {
					loopHandler.postDelayed(draw, timeGap);
				}

				systemTimeOld = currentTime;
			}
		}

		/**
		 * A missing file is created holding false; any content other than true, in any case,
		 * counts as unsigned.
		 */
		public boolean getEulaStatus() {
			boolean eulaSigned = false;
			if (g2gFileHandler.checkFile(getString(R.string.file_eula_eula))) {
				eulaSigned = g2gFileHandler.readFile(
						getString(R.string.file_eula_eula)).equalsIgnoreCase(
						"true") ? true : false;
			} else {
				g2gFileHandler.createFile(getString(R.string.file_eula_eula),
						"false");
			}
			return eulaSigned;
		}
		/**
		 * Looks up the platform status_bar_height dimension and returns 0 when it is absent.
		 */
		public int getStatusBarHeight() {
			int result = 0;
			int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
			return result;
		}
		

	}

	/*
	 * **************************************************************************
	 * END - SERVICE ENGINE
	 * ****************************************************************************
	 */
}
