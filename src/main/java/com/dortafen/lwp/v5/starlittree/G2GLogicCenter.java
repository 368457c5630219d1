/*
 * Runs a live wallpaper's animation state on a Handler loop that the constructor starts and that
 * reposts itself at twice fps_rate while the wallpaper is visible. Each tick where brainReady is
 * false and a filter array has arrived through getServiceVariables, it fades the overlay colour
 * one step toward a target, refreshes one of the two overlay Paints in turn, sets the banner
 * paint, spawns particles on a countdown and lets every particle think. It then sets brainReady to
 * true, and nothing in this class sets it back. gfxSetup loads two 16-tile sets and ten sprites,
 * gfxResize fits tiles to a 4x4 grid of the screen, and doDraw splits particles by scale into
 * background and foreground passes.
 */
package com.dortafen.lwp.v5.starlittree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class G2GLogicCenter {

	/**
	 * Sets both the reschedule delay of doThink and colorTicks; at 23 the delay is 1000 / 46 = 21
	 * ms after integer division.
	 */
	public int fps_rate = 23;
	public static int tileSide = 4;
	/**
	 * Evaluated once from tileSide, so 4 gives 16 tiles per set, which matches the 16 resources
	 * gfxSetup loads into each row.
	 */
	public static int tileCount = (tileSide * tileSide);

	public int specialFX_type = 0;
	public int specialFX_amount = 0;
	/**
	 * Countdown to the next spawn: a spawn happens at 0 and resets it to specialFX_amount, so
	 * amount 3 spawns on ticks 1, 5, 9 (every amount + 1 ticks).
	 */
	public int specialFX_amount_count = 0;
	public Handler logicHandler;
	public String banner_name = "";
	public int banner_flavor = 0;
	public String banner_flavor_string = "";
	public int banner_placement = 0;
	public int banner_color = 0;
	boolean colorMode_dual = false;
	boolean colorMode_rainbow = false;
	/**
	 * Indexed 0..7 by determineNextColor; while it is null, doThink skips all logic and only
	 * reschedules.
	 */
	boolean colorMode_filter[];
	/**
	 * Keeps the same filter colour from being picked twice in a row; the fallback writes 420,
	 * which matches no index 0..7, so no colour is excluded on the next search.
	 */
	int colorMode_filter_lastColor = 0;
	int color_alphaOverlay = 151;
	boolean lwpVisible = true;
	Random random;

	/**
	 * Starts far off screen; glitterUpdate runs only when both coordinates are above zero.
	 */
	float touchX = -2500, touchY = -2500;

	List<G2GWallpaperParticle> particleList;

	/**
	 * Row 0 is the colour currently shown and row 1 is the target it fades toward, each as red,
	 * green, blue.
	 */
	public int[][] colorSet;
	/**
	 * Signed per-channel step added to colorSet[0] on each tick until the channel reaches its
	 * target.
	 */
	public int[] colorPacer;

	public Bitmap dortafenEulaPoster;
	public Paint banner_Paint;

	public Paint[] lwpPaint;

	public Bitmap[][] bitmapTiles;
	public Bitmap[] particleSprites;

	public G2GWallpaperService WPService;

	public final Runnable think = new Runnable() {
		public void run() {

			doThink();
		}
	};

	public int width = 480, height = 800;
	/**
	 * Defaults give 120x200 tiles until gfxResize supplies the real surface size.
	 */
	public int tileSizeX = (width / tileSide), tileSizeY = (height / tileSide);
	public boolean brainReady = false;
	/**
	 * Flipped on each logic tick, so the two overlay Paints are refreshed on alternate ticks.
	 */
	public boolean processRight = true;

	public int colorTicks = 23;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so think runs on
	 * that thread; gfxSetup runs before the first post so paints and colours exist when doThink
	 * first runs.
	 */
	public G2GLogicCenter(G2GWallpaperService srv) {
		WPService = srv;
		// created from WPService so lets fuire up graphics and start logic
		// cycles
		logicHandler = new Handler();
		random = new Random();
		random.setSeed(System.currentTimeMillis());

		particleList = new ArrayList<G2GWallpaperParticle>();

		// setup graphics elements
		gfxSetup();
		// First tick 1 ms after construction; every later one is scheduled by doThink itself.
		logicHandler.postDelayed(think, 1);
	}

	/**
	 * Called by the think Runnable; does work only when brainReady is false, but always either
	 * reposts or cancels itself, which decides whether the loop continues.
	 */
	public void doThink() {
		// only think while the brain is not yet marked ready
		if (!brainReady) {
			if (colorMode_filter != null) {

				determineNextColor(processRight);
				banner_color_search(banner_color);

				// Alternating side here means paint 0 gets the new colour on one tick and paint 1
				// its complement on the next.
				processRight = !processRight;
				brainReady = true;

				if (specialFX_amount_count == 0) {
					// Twinkles and bubbles spawn two at a time, every other type one.
					if (specialFX_type == 6 || specialFX_type == 2) {
						for (int a = 0; a < 2; a++) {
							// Reseeds from the clock plus a random offset of 0..254 before each
							// spawn, then hands a fresh long to the particle as its own seed.
							random.setSeed(System.currentTimeMillis()
									+ random.nextInt(255));
							particleList.add(new G2GWallpaperParticle(this,
									specialFX_type, particleList, random
											.nextLong()));
						}
					} else {
						for (int a = 0; a < 1; a++) {
							random.setSeed(System.currentTimeMillis()
									+ random.nextInt(255));
							particleList.add(new G2GWallpaperParticle(this,
									specialFX_type, particleList, random
											.nextLong()));
						}
					}

					specialFX_amount_count = specialFX_amount;
				} else {
					specialFX_amount_count--;
				}

				if (particleList.size() > 0) {
					// Walks from the last index down, so if a particle at or after the current
					// index leaves the list during think, the lower indexes still point at
					// unvisited particles.
					for (int a = particleList.size() - 1; a >= 0; a--) {
						G2GWallpaperParticle part = particleList.get(a);
						part.updateTouch((Math.round(touchX)),
								(Math.round(touchY)));
						part.think();

					}
				}

				// Glitter follows the touch point only for effect type 6, and only while both
				// touch coordinates are positive.
				if (touchX > 0 && touchY > 0 && specialFX_type == 6) {
					glitterUpdate();
				}

			} // end brainready
		}
		// test our state of visibility
		if (lwpVisible) {
			// Keeps the loop alive at half the frame interval; once lwpVisible is false the
			// pending post is removed and nothing in this class posts think again.
			logicHandler.postDelayed(think, (1000 / (fps_rate * 2)));
		} else {
			// stop processing
			logicHandler.removeCallbacks(think);
		}
	}

	private void gfxSetup() {
		// Row 0 holds the lwptile_a set and row 1 the lwptile_b set, with each column index
		// matching the resource suffix 0..15.
		bitmapTiles = new Bitmap[2][tileCount];
		lwpPaint = new Paint[2];

		// load both tilesets
		bitmapTiles[0][0] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_0);
		bitmapTiles[1][0] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_0);

		bitmapTiles[0][1] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_1);
		bitmapTiles[1][1] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_1);

		bitmapTiles[0][2] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_2);
		bitmapTiles[1][2] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_2);

		bitmapTiles[0][3] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_3);
		bitmapTiles[1][3] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_3);

		bitmapTiles[0][4] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_4);
		bitmapTiles[1][4] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_4);

		bitmapTiles[0][5] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_5);
		bitmapTiles[1][5] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_5);

		bitmapTiles[0][6] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_6);
		bitmapTiles[1][6] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_6);

		bitmapTiles[0][7] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_7);
		bitmapTiles[1][7] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_7);

		bitmapTiles[0][8] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_8);
		bitmapTiles[1][8] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_8);

		bitmapTiles[0][9] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_9);
		bitmapTiles[1][9] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_9);

		bitmapTiles[0][10] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_10);
		bitmapTiles[1][10] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_10);

		bitmapTiles[0][11] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_11);
		bitmapTiles[1][11] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_11);

		bitmapTiles[0][12] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_12);
		bitmapTiles[1][12] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_12);

		bitmapTiles[0][13] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_13);
		bitmapTiles[1][13] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_13);

		bitmapTiles[0][14] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_14);
		bitmapTiles[1][14] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_14);

		bitmapTiles[0][15] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_a_15);
		bitmapTiles[1][15] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.lwptile_b_15);

		// Indexes 0..9 follow the listed drawables in order; particles draw from this shared
		// array.
		particleSprites = new Bitmap[10];
		particleSprites[0] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_l0);
		particleSprites[1] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_l1);
		particleSprites[2] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_l2);
		particleSprites[3] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_h0);

		particleSprites[4] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_cb0);
		particleSprites[5] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_cb1);
		particleSprites[6] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_cb2);

		particleSprites[7] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_c0);
		particleSprites[8] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_c1);
		particleSprites[9] = BitmapFactory.decodeResource(
				WPService.getResources(), R.drawable.part_c2);

		// setup repeating layer color tick levels
		lwpPaint[0] = new Paint();
		lwpPaint[1] = new Paint();

		// setup current graphcis colors
		colorSet = new int[2][3];
		colorPacer = new int[3];

		banner_Paint = new Paint();
		float scale = WPService.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// Text size is 24 dp converted to pixels, e.g. density 2.0 gives 48 px.
		banner_Paint.setTextSize(24 * scale);

		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 3; x++) {
				// nextInt(255) yields 0..254, so the starting colour never has a channel at 255;
				// all pacers start at zero.
				colorSet[0][x] = random.nextInt(255);
				colorPacer[x] = 0;
			}
		}
		// Target equals current, so the first determineNextColor picks a new target instead of
		// fading.
		colorSet[1][0] = colorSet[0][0];
		colorSet[1][1] = colorSet[0][1];
		colorSet[1][2] = colorSet[0][2];

		lwpPaint[0].setARGB(color_alphaOverlay, colorSet[0][0],
				colorSet[0][1], colorSet[0][2]);
		// Paint 1 is the per-channel complement of paint 0, e.g. (10, 200, 30) becomes (245, 55,
		// 225).
		lwpPaint[1].setARGB(color_alphaOverlay, (255 - colorSet[0][0]),
				(255 - colorSet[0][1]), (255 - colorSet[0][2]));

		if (!WPService.signedEula) {
			// create EULA notice poster
			dortafenEulaPoster = BitmapFactory.decodeResource(
					WPService.getResources(), R.drawable.eula_pirate);
		}
	}

	/**
	 * Rescales tiles only when the width or height changed; each rescale starts from the current
	 * tile bitmap, not from the resource.
	 */
	public void gfxResize(int w, int h) {
		boolean resized = false;

		if (width != w) {
			width = w;
			resized = true;
		}
		if (height != h) {
			height = h;
			resized = true;
		}

		if (resized) {
			// For example, a 1080x1920 surface gives 270x480 tiles.
			tileSizeX = width / tileSide;
			tileSizeY = height / tileSide;

			for (int c = 0; c < tileCount; c++) {
				bitmapTiles[0][c] = Bitmap.createScaledBitmap(bitmapTiles[0][c],
						tileSizeX, tileSizeY, false);
				bitmapTiles[1][c] = Bitmap.createScaledBitmap(bitmapTiles[1][c],
						tileSizeX, tileSizeY, false);
			}
		}

		// The poster is stretched to the full surface on every call while unsigned; once signed it
		// is recycled and dropped so its memory is released.
		if (!WPService.signedEula) {
			dortafenEulaPoster = Bitmap.createScaledBitmap(dortafenEulaPoster,
					width, height, false);
		} else {
			// clear sign
			if (dortafenEulaPoster != null) {
				dortafenEulaPoster.recycle();
				dortafenEulaPoster = null;
			}
		}
	}

	/**
	 * On a tick where current equals target it only picks a new target and pacers, so the colour
	 * moves from the next tick on; otherwise it steps each channel.
	 */
	public void determineNextColor(boolean side) {
		// Pacers divide the distance by this, so a large change takes about fps_rate ticks to
		// finish.
		colorTicks = fps_rate;

		if (colorSet[0][0] == colorSet[1][0]
				&& colorSet[0][1] == colorSet[1][1]
				&& colorSet[0][2] == colorSet[1][2]) {
			// Color indexes are the same, then find a new color to boogie to

			if (colorMode_rainbow) {
				// Channel budget of 420: each channel is capped to what is left and the last takes
				// the remainder up to 255, e.g. rolls 200 then 150 give (200, 150, 70).
				int rollingRainbow = 420;
				for (int z = 0; z < 3; z++) {
					colorSet[1][z] = random.nextInt(255);

					if (rollingRainbow < colorSet[1][z]) {
						colorSet[1][z] = rollingRainbow;
					}
					if (z == 2) {
						if (rollingRainbow > 255) {
							colorSet[1][z] = 255;
						} else {
							colorSet[1][z] = rollingRainbow;
						}
					}

					rollingRainbow -= colorSet[1][z];
				}

				colorPacer_setup();

			} else {
				// apply filter color logic
				boolean clrFound = false;
				// Bounds the search so it ends even when no index qualifies, such as an all-false
				// filter or only the previous colour enabled, by falling back to a random target.
				int attempt = 0;
				while (!clrFound) {
					// one of the eight filter colours, 0 (green) to 7 (black)
					int searchClr = random.nextInt(8);
					if (colorMode_filter[searchClr]
							&& colorMode_filter_lastColor != searchClr) {
						colorMode_filter_search(searchClr);
						colorMode_filter_lastColor = searchClr;
						colorPacer_setup();
						clrFound = true;
					}
					attempt++;
					if (attempt > 16) {
						// fall back to a random color
						colorMode_filter_lastColor = 420;
						colorSet[1][0] = random.nextInt(255);
						colorSet[1][1] = random.nextInt(255);
						colorSet[1][2] = random.nextInt(255);
						colorPacer_setup();

						clrFound = true;
					}
				}
			}

		} else {
			// fade current colorset to the second colorset
			for (int i = 0; i < 3; i++) {
				if (colorPacer[i] > 0) {
					// Steps by the pacer until the next step would pass the target, then snaps;
					// current 100, target 110, pacer 3 gives 103, 106, 109, then 110.
					if (colorSet[0][i] + (colorPacer[i]) <= colorSet[1][i]
							&& colorSet[0][i] <= colorSet[1][i]) {
						colorSet[0][i] = colorSet[0][i] + (colorPacer[i]);
					} else {
						colorSet[0][i] = colorSet[1][i];
					}
				} else if (colorPacer[i] < 0) {
					if (colorSet[0][i] + (colorPacer[i]) >= colorSet[1][i]
							&& colorSet[0][i] >= colorSet[1][i]) {
						colorSet[0][i] = colorSet[0][i] + (colorPacer[i]);
					} else {
						colorSet[0][i] = colorSet[1][i];
					}
				}
			}
		}

		// Paint 0 always gets the current colour with an SRC_ATOP colour filter; paint 1 gets the
		// complement, and it gets the same filter only in dual mode.
		if (colorMode_dual) {
			if (side) {
				lwpPaint[0].setARGB(color_alphaOverlay, colorSet[0][0],
						colorSet[0][1], colorSet[0][2]);
				lwpPaint[0].setColorFilter(new PorterDuffColorFilter(
						lwpPaint[0].getColor(), PorterDuff.Mode.SRC_ATOP));
			} else {
				lwpPaint[1].setARGB(color_alphaOverlay,
						(255 - colorSet[0][0]), (255 - colorSet[0][1]),
						(255 - colorSet[0][2]));
				lwpPaint[1].setColorFilter(new PorterDuffColorFilter(
						lwpPaint[1].getColor(), PorterDuff.Mode.SRC_ATOP));
			}

		} else {
			if (side) {
				lwpPaint[0].setARGB(color_alphaOverlay, colorSet[0][0],
						colorSet[0][1], colorSet[0][2]);
				lwpPaint[0].setColorFilter(new PorterDuffColorFilter(
						lwpPaint[0].getColor(), PorterDuff.Mode.SRC_ATOP));
			} else {
				lwpPaint[1].setARGB(color_alphaOverlay,
						(255 - colorSet[0][0]), (255 - colorSet[0][1]),
						(255 - colorSet[0][2]));
			}
		}
	}

	/**
	 * Stores the service settings for the next tick; the filter array is kept by reference, and a
	 * false visibleState ends the loop at the next doThink.
	 */
	public void getServiceVariables(int sfxType, int sfxAmount, String bnrName,
			int bnrFlavor, int bnrPlace, int bnrColorMode, boolean cColDual,
			boolean cColRainbow, boolean[] cColFilter, int clrAlpha,
			boolean visibleState) {
		specialFX_type = sfxType;
		specialFX_amount = sfxAmount;
		banner_name = bnrName;
		banner_flavor = bnrFlavor;
		banner_placement = bnrPlace;
		banner_color = bnrColorMode;
		colorMode_dual = cColDual;
		colorMode_rainbow = cColRainbow;
		colorMode_filter = cColFilter;
		color_alphaOverlay = clrAlpha;
		lwpVisible = visibleState;
	}

	/**
	 * Value 0 uses the complement of the target colour, not the shown one; 1..8 are fixed colours
	 * offset by one from the filter indexes, and other values leave the paint unchanged.
	 */
	private void banner_color_search(int searchNum) {

		if (searchNum == 0) {
			banner_Paint.setARGB(255, (255 - colorSet[1][0]),
					(255 - colorSet[1][1]), (255 - colorSet[1][2]));
		} // << complement of target color

		if (searchNum == 1) {
			banner_Paint.setARGB(255, 0, 255, 0);
		} // << green

		if (searchNum == 2) {
			banner_Paint.setARGB(255, 255, 255, 0);
		} // << yellow

		if (searchNum == 3) {
			banner_Paint.setARGB(255, 255, 0, 0);
		} // << red

		if (searchNum == 4) {
			banner_Paint.setARGB(255, 255, 0, 255);
		} // << magenta

		if (searchNum == 5) {
			banner_Paint.setARGB(255, 255, 255, 255);
		} // << white

		if (searchNum == 6) {
			banner_Paint.setARGB(255, 0, 255, 255);
		} // << teal

		if (searchNum == 7) {
			banner_Paint.setARGB(255, 0, 0, 255);
		} // << blue

		if (searchNum == 8) {
			banner_Paint.setARGB(255, 0, 0, 0);
		} // << black
	}

	/**
	 * Joins prefix, banner_name and suffix with single spaces, so unmatched numbers or empty parts
	 * keep the spaces, e.g. 10 with name "Tree" gives " Tree forever".
	 */
	public String banner_flavor_builder(int builderNum) {
		// Flavors
		String pre_flavour = "";
		String post_flavour = "";

		if (builderNum == 0) {
			pre_flavour = "";
			post_flavour = "";
		}

		if (builderNum == 1) {
			pre_flavour = "I love ";
			post_flavour = "";
		}

		if (builderNum == 2) {
			pre_flavour = "";
			post_flavour = "all the way";
		}

		if (builderNum == 3) {
			pre_flavour = "?";
			post_flavour = "?";
		}

		if (builderNum == 4) {
			pre_flavour = "";
			post_flavour = "\ufffd";
		}

		if (builderNum == 5) {
			pre_flavour = "Hello";
			post_flavour = "";
		}

		if (builderNum == 6) {
			pre_flavour = "?";
			post_flavour = "?";
		}

		if (builderNum == 7) {
			pre_flavour = "";
			post_flavour = "\ufffd";
		}

		if (builderNum == 8) {
			pre_flavour = "$";
			post_flavour = "$";
		}

		if (builderNum == 9) {
			pre_flavour = "";
			post_flavour = "BFF";
		}

		if (builderNum == 10) {
			pre_flavour = "";
			post_flavour = "forever";
		}

		if (builderNum == 11) {
			pre_flavour = "";
			post_flavour = "is awesome";
		}

		return pre_flavour + " " + banner_name + " " + post_flavour;
	}

	/**
	 * Writes the target colour for filter index 0..7; any other value leaves the previous target
	 * in place.
	 */
	private void colorMode_filter_search(int searchNum) {

		if (searchNum == 0) {
			colorSet[1][0] = 0;
			colorSet[1][1] = 255;
			colorSet[1][2] = 0;
		} // << green

		if (searchNum == 1) {
			colorSet[1][0] = 255;
			colorSet[1][1] = 255;
			colorSet[1][2] = 0;
		} // << yellow

		if (searchNum == 2) {
			colorSet[1][0] = 255;
			colorSet[1][1] = 0;
			colorSet[1][2] = 0;
		} // << red

		if (searchNum == 3) {
			colorSet[1][0] = 255;
			colorSet[1][1] = 0;
			colorSet[1][2] = 255;
		} // << magenta

		if (searchNum == 4) {
			colorSet[1][0] = 255;
			colorSet[1][1] = 255;
			colorSet[1][2] = 255;
		} // << white

		if (searchNum == 5) {
			colorSet[1][0] = 0;
			colorSet[1][1] = 255;
			colorSet[1][2] = 255;
		} // << teal

		if (searchNum == 6) {
			colorSet[1][0] = 0;
			colorSet[1][1] = 0;
			colorSet[1][2] = 255;
		} // << blue

		if (searchNum == 7) {
			colorSet[1][0] = 0;
			colorSet[1][1] = 0;
			colorSet[1][2] = 0;
		} // << black
	}

	/**
	 * Must run after colorSet[1] is set and uses colorTicks from the same call.
	 */
	private void colorPacer_setup() {
		for (int i = 0; i < 3; i++) {
			// Integer division truncates toward zero: distance 200 over 23 ticks gives 8, while a
			// distance of 10 gives 0, which the next lines turn into a step of 1 or -1.
			colorPacer[i] = (colorSet[1][i] - colorSet[0][i]) / colorTicks;

			if (colorPacer[i] == 0) {
				// step is below one per tick, move by one instead
				if (colorSet[0][i] > colorSet[1][i]) {
					colorPacer[i] = -1;
				} else if (colorSet[0][i] < colorSet[1][i]) {
					colorPacer[i] = 1;
				}
			}
		}
	}

	/**
	 * Called once per pass: scales up to 0.50 draw with isBackGround true and larger ones
	 * otherwise, so each particle appears in only one pass.
	 */
	public void doDraw(Canvas c, boolean isBackGround) {
		if (particleList.size() > 0) {
			for (int a = particleList.size() - 1; a >= 0; a--) {
				G2GWallpaperParticle part = particleList.get(a);
				if (isBackGround) {

					// A scale of up to 0.50 is drawn on the background pass, a larger one on the
					// foreground pass.
					if (part.particleScaleCur <= 0.50f) {
						part.draw(c);
					}
				} else {

					if (part.particleScaleCur > 0.50f) {
						part.draw(c);

					}
				}
			}
		}
	}

	public void clearParticleList() {
		if (particleList.size() > 0) {
			particleList.clear();
		}
	}

	/**
	 * Spawns one glitter particle near the touch point: about a third of the time (faller 0..32)
	 * type 6 within 0..29 px, otherwise type 16 within 0..49 px with vSpeed 1..16.
	 */
	public void glitterUpdate() {
		random.setSeed(System.currentTimeMillis() + random.nextLong());
		int faller = random.nextInt(100);

		boolean goRight = random.nextBoolean();

		// The same sign is applied to both axes, so offsets fall down-right or up-left of the
		// touch; dirMod -1 with rolls 10 and 20 gives (touchX - 10, touchY - 20).
		int dirMod = 1;
		if (!goRight) {
			dirMod = -1;
		}

		if (faller < 33) {
			// random initial dispersion
			G2GWallpaperParticle part = new G2GWallpaperParticle(this, 6,
					particleList);
			part.x = Math.round(touchX + (random.nextInt(30) * dirMod));
			part.y = Math.round(touchY + (random.nextInt(30) * dirMod));

			particleList.add(part);
		} else {
			// random initial dispersion
			G2GWallpaperParticle part = new G2GWallpaperParticle(this, 16,
					particleList);
			part.x = Math.round(touchX + (random.nextInt(50) * dirMod));
			part.y = Math.round(touchY + (random.nextInt(50) * dirMod));
			part.vSpeed = random.nextInt(16) + 1;

			particleList.add(part);

		}
	}

}
