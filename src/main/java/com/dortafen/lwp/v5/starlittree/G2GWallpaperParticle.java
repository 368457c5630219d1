/*
 * Simulates one animated live-wallpaper particle. Construction turns an integer type code into a
 * sprite index or shape mode plus a starting position, scale, colour and speed. think() then runs
 * one frame of motion, touch reaction, child spawning and self-removal, and rebuilds the matrix
 * that draw() uses for sprites. Every particle shares one list with its siblings and one logic
 * object that supplies screen size, sprite bitmaps and service resources. Adding 10 to a type
 * turns an origin particle into its permanent or falling form, and spawned children are built with
 * the parent's type plus 10. updateTouch sets the touch point that think reads, and a sprite drawn
 * before its first think uses the identity matrix set in the constructor.
 */
package com.dortafen.lwp.v5.starlittree;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import java.util.List;
import java.util.Random;

/**
 * Most state is public so that spawning code and the owning logic can overwrite position, scale,
 * speed and paint after construction.
 */
public class G2GWallpaperParticle {
    // particle type and graphic
    private int specialFX_type = 0;
    /**
     * Index into the logic's particleSprites array, or -1 to draw a shape chosen by type in
     * draw(). It also decides whether think() builds a sprite-sized hit box.
     */
    private int specialFX_graphicCode = 0;


    // vars, flags, timers, etc
    public boolean imDone = false;
    /**
     * Set together with imDone whenever a particle ends. draw() skips a particle if either flag is
     * set.
     */
    public boolean invis = false;





    // positioning and motion
    public int x = 0, y = 0, hotSpotX = -1, hotSpotY = -1;
    /**
     * Sprites use this scale through the matrix. Shapes multiply their radius or size by it
     * directly. Dest is the target that some types ease toward.
     */
    public float particleScaleCur = 1.0f, particleScaleDest = 1.0f;
    /**
     * Degrees, passed to Matrix.setRotate about the hotspot.
     */
    public int particleRotateCur = 0, particleRotateDest = 0;
    /**
     * Per-frame pixel deltas that think() adds to x and y.
     */
    public int hSpeed = 0, vSpeed = 0;
    /**
     * Direction flag for most types. For twinkles, true means the grow phase and false the shrink
     * phase.
     */
    public boolean goRight = false;

    // Paint, drawing elements
    public Paint particlePaint;









    // Local reference to Global Brain
    G2GLogicCenter g2gLogicCenter;
    /**
     * Shared with every sibling. think() removes this particle from it and appends any children.
     */
    List<G2GWallpaperParticle> particleList;

    // HUD
    int touchX = -2500, touchY = -2500, touchX_previous = -2500, touchY_previous = -2500;
    /**
     * Countdown decremented on every think. Its meaning depends on type: bubbles react to touch
     * only at 0 or below, star sparks end when it goes negative, and leaves use it as a touch
     * cooldown.
     */
    int spawnImmunity = 0;


    // abstraction
    Random random;
    Matrix particleMatrix;
    /**
     * Row 0 is the current RGB and row 1 the target RGB. Crawlers step row 0 toward row 1 once
     * fully grown.
     */
    public int[][] particleColor;

    /**
     * searchGraphicFrame must run before searchObjectSetup, because setup reads the graphic code
     * to pick sprites for hotspot sizes.
     */
    public G2GWallpaperParticle(G2GLogicCenter brain, int specialfxtype, List<G2GWallpaperParticle> plist) {
        // initialize local reference to global brain
        g2gLogicCenter = brain;
        specialFX_type = specialfxtype;
        particleList = plist;

        // initialize matrix, random
        particleMatrix = new Matrix();
        particleMatrix.reset();

        random = new Random();
        // Particles built in the same millisecond get identical random sequences. The overload
        // below takes an explicit seed instead.
        random.setSeed(System.currentTimeMillis());

        particlePaint = new Paint();
        particleColor = new int[2][3];

        // get the graphic and do setup
        searchGraphicFrame();
        searchObjectSetup();
    }

    /**
     * Same setup as above, but with a caller-supplied seed.
     */
    public G2GWallpaperParticle(G2GLogicCenter brain, int specialfxtype, List<G2GWallpaperParticle> plist, long newSeed) {
        // initialize local reference to global brain
        g2gLogicCenter = brain;
        specialFX_type = specialfxtype;
        particleList = plist;

        // initialize matrix, random
        particleMatrix = new Matrix();
        particleMatrix.reset();

        random = new Random();
        random.setSeed(newSeed);

        particlePaint = new Paint();
        particleColor = new int[2][3];

        // get the graphic and do setup
        searchGraphicFrame();
        searchObjectSetup();
    }

    /**
     * Maps the type to a sprite index. Types without an assignment here, such as 11 and 13, keep
     * the field's initial 0. Type 0 marks itself done at once, so think() removes it on its first
     * call.
     */
    private void searchGraphicFrame() {
        // -1 - use a shape
        if (specialFX_type == 0) {
            // wall paper templates and CHILDREN suicide on fadeOut
            imDone = true;
        }

        /**
         ORIGINS
         **/

        // ORIGIN 1 - slimy crawliers [blue slime, black]
        if (specialFX_type == 1) {
            // nextInt(2) yields 0 or 1, so crawlers use sprite 0 or 1.
            specialFX_graphicCode = 0 + random.nextInt(2);
        }

        // ORIGIN 2 - soap bubble [shape]
        if (specialFX_type == 2) {
            specialFX_graphicCode = -1;
        }

        // origin 3 - baby crawler (skeletal jaw)
        if (specialFX_type == 3) {
            // Sprite 4 or 5.
            specialFX_graphicCode = 4 + random.nextInt(2);
        }

        // origin 4 - rocket from top to bottom [grey rocket]
        if (specialFX_type == 4) {
            specialFX_graphicCode = 3;
        }

        // origin 5 - rocket from bottom to top [grey rocket]
        if (specialFX_type == 5) {
            specialFX_graphicCode = 3;
        }

        // origin 6 - twinkle  [shape]
        if (specialFX_type == 6) {
            specialFX_graphicCode = -1;
        }

        // origin 7 - floating things, leaves and ocean debris
        // 7 leftside, 8 rightside
        if (specialFX_type == 7) {
            // Sprite 7 or 8. Type 8 below uses the same choice.
            specialFX_graphicCode = 7 + random.nextInt(2);
        }
        if (specialFX_type == 8) {
            specialFX_graphicCode = 7 + random.nextInt(2);
        }

        /**
         PERMANENT RESIDENTS
         **/

        // permanent 1 - leaves on trees animate irregularly
        if (specialFX_type == 11) {
        }

        // permanent 2 - ocean wave drop
        if (specialFX_type == 12) {
            specialFX_graphicCode = -1;
        }

        // permanent 3 - ocean floating debris
        if (specialFX_type == 13) {
        }

        // permanent 4 - star back input
        if (specialFX_type == 14) {
            specialFX_graphicCode = -1;
        }

        // permanent 5 - star back input
        if (specialFX_type == 15) {
            specialFX_graphicCode = -1;
        }

        /**
         LWP EXCLUSIVE PARTICLES
         **/

        // exclusive 1 - star twinkle  [shape]
        if (specialFX_type == 16) {
            specialFX_graphicCode = -1;
        }

        // exclusive 2 - raining things  [shape] type 1
        if (specialFX_type == 17) {
            specialFX_graphicCode = -1;
        }

        // exclusive 3 - slow falling (snow)things  [shape] type 1
        if (specialFX_type == 18) {
            specialFX_graphicCode = -1;
        }
    }

    /**
     * Sets the initial state for each type. Types with no branch keep position 0,0, scale 1, and
     * hotspot -1,-1. The closing clamp raises particleScaleDest to at least 0.15 but leaves
     * particleScaleCur alone.
     */
    private void searchObjectSetup() {
        // origin 1 - slimy crawliers [blue slime, black]
        if (specialFX_type == 1 || specialFX_type == 3) {
            // Crawlers start almost invisible. think() grows them by 0.01 per frame up to the
            // clamped destination, so a destination of 0.5 takes about 49 frames.
            particleScaleCur = 0.01f;
            particleScaleDest = random.nextFloat();

            // Random heading from 0 to 359 degrees. It stays fixed because dest equals cur.
            particleRotateCur = random.nextInt(360);
            particleRotateDest = particleRotateCur;

            goRight = random.nextBoolean();


            // fix HotSpots
            if (specialFX_graphicCode == 0 || specialFX_graphicCode == 4) {
                // Hotspots are fractions of the sprite size, so rotation and scaling pivot on the
                // same point of the art at any bitmap resolution.
                hotSpotX = Math.round(g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth() * 0.4385965f);
                hotSpotY = Math.round(g2gLogicCenter.particleSprites[specialFX_graphicCode].getHeight() * 0.6615385f);
            } else if (specialFX_graphicCode == 1 || specialFX_graphicCode == 5) {
                hotSpotX = Math.round(g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth() * 0.5384615f);
                hotSpotY = Math.round(g2gLogicCenter.particleSprites[specialFX_graphicCode].getHeight() * 0.5806451612903226f);
            } else if (specialFX_graphicCode == 2 || specialFX_graphicCode == 6) {
                hotSpotX = Math.round(g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth() * 0.53125f);
                hotSpotY = Math.round(g2gLogicCenter.particleSprites[specialFX_graphicCode].getHeight() * 0.6f);
            }

            if (specialFX_type == 1) {
                // YELLIES Color code
                particleColor[0][0] = 0;
                // Green scales with the destination size. For example, a destination of 0.5 gives
                // green 100.
                particleColor[0][1] = Math.round(200f * particleScaleDest);
                particleColor[0][2] = 0;

                // Target red and green are random values from 0 to 254, each scaled by the
                // destination size.
                particleColor[1][0] = Math.round(random.nextInt(0xff) * particleScaleDest);
                particleColor[1][1] = Math.round(random.nextInt(0xff) * particleScaleDest);
                particleColor[1][2] = 0;

            }
            else if (specialFX_type == 3) {
                // BONERY Color code
                particleColor[0][0] = Math.round(0xff * particleScaleDest);
                // Both rows are identical, so the colour walk in think() finishes as soon as
                // growth ends and the particle becomes type 13.
                particleColor[0][1] = Math.round(0xaa * particleScaleDest);
                particleColor[0][2] = Math.round(0xaa * particleScaleDest);

                particleColor[1][0] = Math.round(0xff * particleScaleDest);
                particleColor[1][1] = Math.round(0xaa * particleScaleDest);
                particleColor[1][2] = Math.round(0xaa * particleScaleDest);
            }

            // positioning
            x = random.nextInt(g2gLogicCenter.width) - hotSpotX;
            // y falls in the top 5% of the screen. nextInt needs a positive bound, so the height
            // must be at least 10 pixels for round(h*0.05) to reach 1.
            y = random.nextInt(Math.round(g2gLogicCenter.height * 0.05f));


        }

        // ORIGIN 2 - soap bubble [shape]
        if (specialFX_type == 2) {
            // A fresh bubble reacts to touch on its first frame.
            spawnImmunity = 0;

            x = g2gLogicCenter.width / 2;
            // Starts at the horizontal centre, somewhere in the bottom 30% of the height.
            y = g2gLogicCenter.height - random.nextInt(Math.round(g2gLogicCenter.height * 0.3f));




            // Scale ranges from 0.01 to 1.26 and does not change afterward.
            particleScaleCur = random.nextFloat() * 1.25f + 0.01f;
            particleScaleDest = particleScaleCur;

            // Opaque random colour with each channel from 0 to 254. Child bubbles share this paint
            // object.
            particlePaint.setARGB(0xff, random.nextInt(0xff), random.nextInt(0xff), random.nextInt(0xff));

            goRight = random.nextBoolean();

            int dirMod = 1;
            if (goRight != true) { dirMod = -1; }

            // The +1 offsets the rounded speed. At scale 1.0 this gives 4 moving right and -2
            // moving left.
            hSpeed = Math.round(3.0f * particleScaleCur * dirMod) + 1;
            // Zero arises only when the rounding gives -1. For example, scale 0.3 moving left
            // gives round(-0.9)+1 = 0, which is replaced by -1.
            if (hSpeed == 0) { hSpeed = 1 * dirMod; }
        }

        // origin 4 - rocket from top to bottom [grey rocket]
        // origin 5 - stick rocket from bottom to top [grey rocket]
        if (specialFX_type == 4 || specialFX_type == 5) {
            x = random.nextInt(g2gLogicCenter.width);
            if (specialFX_type == 4) {
                // Type 4 starts at the top edge and type 5 at the bottom edge.
                y = 1;
            }
            if (specialFX_type == 5) {
                y = g2gLogicCenter.height - 1;
            }

            // Scale ranges from 0 to 1.25. Only Dest is later clamped, so the current scale may
            // stay below 0.15.
            particleScaleCur = random.nextFloat() * 1.25f;
            particleScaleDest = particleScaleCur;

            // Initial tilt of 0 to 24 degrees, negated below for leftward rockets.
            particleRotateCur = random.nextInt(25);
            particleRotateDest = particleRotateCur;

            goRight = random.nextBoolean();

            hSpeed = 0;
            if (goRight != true) {
                particleRotateCur *= -1;
                particleRotateDest = particleRotateCur;
            }

            // The centre of the sprite is the pivot, and firework sparks spawn from it.
            hotSpotX = g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth() / 2;
            hotSpotY = g2gLogicCenter.particleSprites[specialFX_graphicCode].getHeight() / 2;
        }

        // origin 6 - twinkle  [shape]
        if (specialFX_type == 6 || specialFX_type == 16) {
            x = random.nextInt(g2gLogicCenter.width);
            // The y range includes the status bar height, which is 0 if the platform dimension is
            // not found.
            y = random.nextInt(getStatusBarHeight() +  g2gLogicCenter.height);

            // Twinkles grow from 0.01 toward 1.0. goRight = true marks the grow phase.
            particleScaleCur = 0.01f;
            particleScaleDest = 1.0f;

            goRight = true;
        }

        // origin 7 - floating things, leaves and ocean debris
        // 7 leftside, 8 rightside
        if (specialFX_type == 7 || specialFX_type == 8) {
            // Starts in the top 7.5% of the height.
            y = random.nextInt(Math.round(g2gLogicCenter.height * 0.075f));
            // Centres the sprite using the scale current at this point, the field's initial 1.0,
            // because the scale is randomised on the next line.
            x = Math.round(g2gLogicCenter.width / 2 - ((g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth() / 2) * particleScaleCur));

            // Scale ranges from 0.35 to 1.0.
            particleScaleCur = random.nextFloat();
            if (particleScaleCur < 0.35f) { particleScaleCur = 0.35f; }
            particleScaleDest = particleScaleCur;

            goRight = random.nextBoolean();

            // Pivot at the top centre of the sprite.
            hotSpotX = g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth() / 2;
            hotSpotY = 0;
        }

        // permanent 4 - star input
        if (specialFX_type == 14 || specialFX_type == 15) {
            // Opaque red.
            particlePaint.setARGB(0xff, 0xff, 0, 0);


            particleScaleCur = random.nextFloat();
            // Lifetime is taken from the scale before its minimum is applied. think() lowers it by
            // 2 per frame for these types, so scale 0.5 gives 75 and ends after 38 frames.
            spawnImmunity = Math.round(150f * particleScaleCur);
            if (particleScaleCur < 0.1f) { particleScaleCur = 0.1f; }
            particleScaleDest = particleScaleCur;

            goRight = random.nextBoolean();

            int dirMod = 1;
            if (goRight != true) { dirMod = -1; }

            // Horizontal launch speed of -19 to 19. Vertical speed of 0 to -9, meaning upward.
            hSpeed = random.nextInt(20) * dirMod;
            vSpeed = -random.nextInt(10);
        }



        // FAILSAFE
        if (particleScaleDest < 0.15f) { particleScaleDest = 0.15f; } // MINIMUM SCALE FAILSAFE
    }

    /**
     * Sprites are drawn through the matrix that think() built, which already holds the position.
     * Shapes are drawn directly at x,y using the current scale.
     */
    public void draw(Canvas canvas) {
        // particle - frame (image particle) + bone (2dmatrix)
        if (imDone != true && invis != true) {
            if (specialFX_graphicCode != -1) {
                canvas.drawBitmap(g2gLogicCenter.particleSprites[specialFX_graphicCode], particleMatrix, particlePaint);
            } else {
                // soap bubble / wave drop
                if (specialFX_type == 2 || specialFX_type == 12) {
                    // Stroke and fill share one paint. The stroke is drawn at full alpha, then the
                    // fill at alpha 100, and alpha is restored so the next frame's stroke is
                    // opaque again.
                    particlePaint.setStyle(Paint.Style.STROKE);
                    particlePaint.setStrokeWidth(2.0f);

                    // Radius is 30*scale, for example 15 at scale 0.5.
                    canvas.drawCircle(x, y, Math.round(30.0f * particleScaleCur), particlePaint);



                    // fill
                    particlePaint.setStyle(Paint.Style.FILL);
                    particlePaint.setAlpha(100);

                    canvas.drawCircle(x, y, Math.round(30.0f * particleScaleCur), particlePaint);
                    particlePaint.setAlpha(255);

                    // Highlight dot. At scale 1 it has radius 5 and is centred 15 pixels right of
                    // and above the bubble centre.
                    Paint tempPaint = new Paint();
                    tempPaint.setARGB(200, 255, 255, 255);
                    canvas.drawCircle(x + (15.0f * particleScaleCur), y - (15.0f * particleScaleCur), Math.round(5.0f * particleScaleCur), tempPaint);
                }

                // star twinkle
                if (specialFX_type == 6 || specialFX_type == 16) {
                    int glitterRad = 3;
                    // Square with a half-side of 3*scale, so a full-size twinkle is 6 pixels
                    // across.
                    canvas.drawRect(x - (glitterRad * particleScaleCur), y - (glitterRad * particleScaleCur), x + (glitterRad * particleScaleCur), y + (glitterRad * particleScaleCur), particlePaint);
                }

                // star input
                if (specialFX_type == 14 || specialFX_type == 15) {
                    // Spark radius is 10*scale.
                    canvas.drawCircle(x, y, Math.round(10.0f * particleScaleCur), particlePaint);
                }

                // directional rain type 1
                if (specialFX_type == 17) {
                    int h = 10;
                    // Streak 2 pixels wide and 20*scale tall, starting at x and centred on y.
                    canvas.drawRect(x, y - (h * particleScaleCur), x + 2, y + (h * particleScaleCur), particlePaint);
                }

                // SNOW
                if (specialFX_type == 18) {
                    int w = 2; int h = 2;
                    // Square with a half-side of 2*scale.
                    canvas.drawRect(x - (w * particleScaleCur), y - (h * particleScaleCur), x + (w * particleScaleCur), y + (h * particleScaleCur), particlePaint);
                }
            }
        }
    }

    /**
     * Runs one frame in this order: removal, hit boxes, the shared countdown, the per-type blocks,
     * then the matrix rebuild and off-screen cull. The type blocks are separate ifs, so a type
     * raised by 10 in an earlier block also runs its new block in the same call. A crawler that
     * becomes 11, for example, also moves as a leaf that frame.
     */
    public void think() {
        if (imDone == true) {
            // Removal from the shared list does not end the call. The rest of the frame still runs
            // on this particle.
            particleList.remove(this);
        }

        Rect touchRect = new Rect();
        Rect particleRect = new Rect();
        // The touch box is 60 by 60 around the last touch. The initial -2500 keeps it far off
        // screen until updateTouch is called.
        touchRect.set(touchX - 30, touchY - 30, touchX + 30, touchY + 30);
        if (specialFX_graphicCode != -1) {
            // The unscaled sprite box starts at x,y. For shape particles it stays at 0,0,0,0
            // unless a type block sets it.
            particleRect.set(this.x, this.y, this.x + g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth(), this.y + g2gLogicCenter.particleSprites[specialFX_graphicCode].getHeight());
        }

        int i;
        // Decremented for every type on every frame.
        spawnImmunity--;

        // ORIGIN 1 - slimy crawliers [blue slime, black]
        if (specialFX_type == 1 || specialFX_type == 3) {
            if (Rect.intersects(touchRect, particleRect)) {
                // Touching a crawler turns it into its permanent form: 1 becomes 11, 3 becomes 13.
                this.specialFX_type += 10;
            }

            particlePaint.setARGB(0xff, particleColor[0][0], particleColor[0][1], particleColor[0][2]);
            // Tints the sprite with the current colour through SRC_ATOP at alpha 0x97.
            particlePaint.setColorFilter(new PorterDuffColorFilter(Color.argb(0x97, particleColor[0][0], particleColor[0][1], particleColor[0][2]), PorterDuff.Mode.SRC_ATOP));
            if (particleScaleCur < particleScaleDest) {
                particleScaleCur += 0.01;
            } else if (particleScaleCur >= particleScaleDest) {
                // Once grown, each channel moves 3 per frame toward its target. When all three
                // match, the type is raised by 10. For example, green 100 with a target of 40
                // takes 20 frames.
                int meetCount = 3;
                for (i = 0; i < 3; i++) {
                    particleColor[0][i] = moveToDest(particleColor[0][i], particleColor[1][i], 3);
                    if (particleColor[0][i] == particleColor[1][i]) {
                        meetCount--;
                    }
                }
                if (meetCount == 0) {
                    this.specialFX_type += 10;
                }
            }
        }

        // ORIGIN 2 - soap bubble [shape]
        if (specialFX_type == 2) {
            particleRect.set(Math.round(x - (30.0f * particleScaleCur)), Math.round(y - (30.0f * particleScaleCur)),Math.round(x + (30.0f * particleScaleCur)),Math.round(y + (30.0f * particleScaleCur)));
            if (Rect.intersects(touchRect, particleRect) && spawnImmunity <= 0) {
                // Spawns 0 to 3 children. With 0 children the loop never runs, so the bubble
                // survives the touch.
                int count = random.nextInt(4);
                G2GWallpaperParticle newPart;
                for (i = 0; i < count; i++) {
                    // child bubbles
                    random.setSeed(System.currentTimeMillis() - 420 + random.nextLong());
                    // Children get type 12, the rising drop.
                    newPart = new G2GWallpaperParticle(g2gLogicCenter, specialFX_type + 10, particleList, random.nextLong());
                    // Divides the parent's scale among the children, with a minimum of 0.03
                    // applied below.
                    newPart.particleScaleCur = particleScaleCur / count;
                    newPart.spawnImmunity = 30;
                    newPart.x = x;
                    newPart.y = y;
                    // Children share this paint object, so colour, style and alpha changes affect
                    // all of them.
                    newPart.particlePaint = this.particlePaint;
                    if (newPart.particleScaleCur < 0.03f) { newPart.particleScaleCur = 0.03f; }
                    for (int t = 0; t < 2; t++) { for (int c = 0; c < 3; c++) { newPart.particleColor[t][c] = this.particleColor[t][c];  } }

                    int dirMod = 1;
                    if (random.nextBoolean() != true) { dirMod = -1; }
                    // Horizontal speed is up to 14*scale in a random direction. Vertical speed
                    // below ranges from -3 to 0.
                    newPart.hSpeed = Math.round(random.nextInt(15) * newPart.particleScaleCur * dirMod);
                    newPart.vSpeed = (random.nextInt(4) - 3);

                    particleList.add(newPart);
                    // The parent ends once at least one child exists.
                    imDone = true;
                    invis = true;
                }
            }

            // self divide
            if (random.nextInt(100) < 2) {
                // Each frame has a 2% chance of turning the bubble into type 12. That block runs
                // later in this same call.
                this.specialFX_type += 10;
            }

            // course corrections / forces
            x += this.hSpeed;
        }

        // ORIGIN 4 - rocket from top to bottom [grey rocket]
        if (specialFX_type == 4) {
            int dirMod = 1;
            if (goRight != true) { dirMod = -1; }

            // Falls round(8*scale) pixels and spins round(4*scale) degrees per frame in the
            // goRight direction.
            vSpeed = Math.round(8 * this.particleScaleCur);
            particleRotateCur += Math.round(4f * this.particleScaleCur) * dirMod;

            y += vSpeed;

            // fireworks?
            if (Rect.intersects(touchRect, particleRect)) {
                for (i = 0; i < 20; i++) {
                    random.setSeed(System.currentTimeMillis() + random.nextLong());
                    // Twenty sparks of type 14 burst from the sprite centre.
                    G2GWallpaperParticle particle = new G2GWallpaperParticle(g2gLogicCenter, specialFX_type + 10, particleList, random.nextLong());
                    // The spark's own random scale of 0.1 to 1 is multiplied by the rocket's
                    // scale.
                    particle.particleScaleCur *= this.particleScaleCur;
                    particle.x = x + hotSpotX;
                    particle.y = y + hotSpotY;
                    particleList.add(particle);
                }
                this.imDone = true;
                this.invis = true;
            }
        }

        // ORIGIN 5 - rocket from bottom to top
        if (specialFX_type == 5) {
            int dirMod = 1;
            if (goRight != true) { dirMod = -1; }

            // Rises round(8*scale) per frame.
            vSpeed = -1 * Math.round(8 * this.particleScaleCur);
            // hSpeed swings back and forth between -12 and 12. Tilt is 3 degrees per unit of
            // hSpeed, so the rocket rocks between -36 and 36 degrees.
            hSpeed += dirMod * 1;
            if (hSpeed > 12 || hSpeed < -12) {
                if (hSpeed > 12) { hSpeed = 12; goRight = false; }
                if (hSpeed < -12) { hSpeed = -12; goRight = true; }
            }
            particleRotateCur = hSpeed * 3;

            y += vSpeed;
            x += hSpeed;

            // fireworks?
            if (Rect.intersects(touchRect, particleRect)) {
                for (i = 0; i < 20; i++) {
                    random.setSeed(System.currentTimeMillis() + random.nextLong());
                    // These sparks get type 15.
                    G2GWallpaperParticle particle = new G2GWallpaperParticle(g2gLogicCenter, specialFX_type + 10, particleList, random.nextLong());
                    particle.particleScaleCur *= this.particleScaleCur;
                    particle.x = x + hotSpotX;
                    particle.y = y + hotSpotY;
                    particleList.add(particle);
                }
                this.imDone = true;
                this.invis = true;
            }
        }

        // origin 6 - twinkle  [shape]
        if (specialFX_type == 6 || specialFX_type == 16) {
            // A new random colour every frame makes the twinkle flicker.
            particlePaint.setARGB(0xff, random.nextInt(0xff), random.nextInt(0xff), random.nextInt(0xff));

            if (goRight == true) {
                // Grows 0.15 per frame, taking 7 frames to go from 0.01 to 1.0. It then targets 0,
                // and ends once its scale drops below 0.01 after about 7 more frames.
                particleScaleCur = moveToDest(particleScaleCur, particleScaleDest, 0.15f);
                if (particleScaleCur == particleScaleDest) {
                    goRight = false;
                    particleScaleDest = 0.01f;
                }
            } else {
                particleScaleCur = moveToDest(particleScaleCur, 0f, 0.15f);
                if (particleScaleCur < particleScaleDest) {
                    imDone = true;
                    invis = true;
                }
            }
        }

        // ORIGIN 7 - floating things, leaves and ocean debris
        // 7 leftside, 8 rightside
        if (specialFX_type == 7 || specialFX_type == 8) {
            int dirMod = 1;
            if (goRight == false) { dirMod = -1; }
            // Drifts 5*scale pixels per frame.
            hSpeed = Math.round(5.0f * particleScaleCur * dirMod);
            x += hSpeed;

            // Each frame has a 10% chance of dropping a type 17 (rain) or type 18 (snow) child.
            // The child appears at a random spot across the sprite, half its height below y.
            if ((random.nextInt(100) < 10)) {
                int randomX = random.nextInt(g2gLogicCenter.particleSprites[specialFX_graphicCode].getWidth());
                int particleH = g2gLogicCenter.particleSprites[specialFX_graphicCode].getHeight();
                G2GWallpaperParticle wpParticle = new G2GWallpaperParticle(g2gLogicCenter, specialFX_type + 10, particleList);
                wpParticle.x = x + randomX;
                wpParticle.y = y + particleH / 2;
                // The child's scale is the parent's plus 0 to 0.25, capped at 1.
                wpParticle.particleScaleCur = particleScaleCur + (random.nextFloat() / 4.0f);
                if (wpParticle.particleScaleCur > 1f) {wpParticle.particleScaleCur = 1f;}
                wpParticle.particleScaleDest = particleScaleDest;
                particleList.add(wpParticle);
            }
        }

        // permanent 1 - leaves on trees animate irregularly
        if (specialFX_type == 11 || specialFX_type == 13) {
            int dirMod = 1;
            if (goRight != true) { dirMod = -1; }
            // Leaves spin 10*scale degrees per frame and fall faster by 1 per frame. hSpeed decays
            // by 12 per frame toward 0.
            particleRotateCur += Math.round(10f * this.particleScaleCur) * dirMod;

            vSpeed++;
            if (vSpeed > Math.round(8f * this.particleScaleCur) && vSpeed < 1) { vSpeed = 1; }
            hSpeed = moveToDest(hSpeed, 0, 12);

            x += hSpeed;
            y += vSpeed;

            // A touch flicks the leaf sideways by the finger's horizontal movement since the
            // previous update. The leaf then ignores touch for 30 frames.
            if (Rect.intersects(touchRect, particleRect) && spawnImmunity < 0) {
                spawnImmunity = 30;
                hSpeed = touchX - touchX_previous;
            }
        }

        // permanent 2 - ocean wave drop
        if (specialFX_type == 12) {
            // Vertical speed falls by 1 per frame, so the drop rises. The -10 clamp runs after the
            // move, so once clamped the drop moves 11 pixels up per frame.
            vSpeed--;
            hSpeed = moveToDest(hSpeed, 0, 1);

            x += hSpeed;
            y += vSpeed;
            if (vSpeed < -10) { vSpeed = -10; }

            if (Rect.intersects(touchRect, particleRect)) {
                // Touching a drop turns it back into a touchable bubble. The bubble block runs
                // earlier in think(), so it takes effect next frame.
                specialFX_type = 2;
                spawnImmunity = 0;
            }
        }

        // permanent 4 - star input
        if (specialFX_type == 14 || specialFX_type == 15) {
            // Second decrement this frame, so star sparks use their lifetime 2 per frame.
            spawnImmunity--;

            // Gravity adds 1 per frame up to 20*scale. Small positive speeds jump straight to 4.
            vSpeed += 1;
            if (vSpeed > 20.0f * this.particleScaleCur) { vSpeed = Math.round(20.0f * this.particleScaleCur); }
            else if (vSpeed > 0 && vSpeed < 4) { vSpeed = 4; }

            hSpeed = moveToDest(hSpeed, 0, 1);

            x += hSpeed;
            y += vSpeed;

            if (spawnImmunity < 0) {
                imDone = true;
                invis = true;
            }
        }

        // falling 1 - star twinkle  [shape]
        if (specialFX_type == 16) {
            y += vSpeed;
        }

        // falling 2 - raining things  [shape] type 1
        if (specialFX_type == 17) {
            // Hit box around the streak, extended by 12*scale below y.
            particleRect.set(x - 2, y - 2, x + 4, Math.round(y + (12f * this.particleScaleCur)));
            // Falls 24*scale pixels per frame, never slower than 6.
            vSpeed = Math.round(24f * this.particleScaleCur);
            if (vSpeed < 6) {
                vSpeed = 6;
            }

            // Semi-transparent blue.
            particlePaint.setARGB(180, 0, 0, 0xff);
            y += vSpeed;

            if (Rect.intersects(touchRect, particleRect)) {
                this.imDone = true;
                this.invis = true;
            }
        }

        // falling 3 - snow
        if (specialFX_type == 18) {
            // Snow uses a larger 120 by 120 touch box.
            touchRect.set(touchX - 60, touchY - 60, touchX + 60, touchY + 60);
            particleRect.set(Math.round(x - (2f * this.particleScaleCur)), Math.round(y - (2f * this.particleScaleCur)), Math.round(x + (2f * this.particleScaleCur)), Math.round(y + (2f * this.particleScaleCur)));

            int dirMod = 1;
            if (goRight != true) { dirMod = -1; }
            // Grey level is 255 minus 75*scale, so full-size flakes are 180 and small ones near
            // white.
            particlePaint.setARGB(0xff, Math.round(0xff - (75f * this.particleScaleCur)), Math.round(0xff - (75f * this.particleScaleCur)), Math.round(0xff - (75f * this.particleScaleCur)));

            // hSpeed grows toward goRight and the direction flips once it passes 4, giving a
            // side-to-side sway.
            hSpeed += dirMod * 1;
            vSpeed++;
            // Fall speed is capped at 10*scale.
            if (vSpeed > 10f * this.particleScaleCur) { vSpeed = Math.round(10f * this.particleScaleCur); }

            if (hSpeed > 4) { if (goRight == true) { goRight = false; } }
            else if (hSpeed < -4) { if (goRight == false) { goRight = true; } }
            else if (hSpeed < -10 || hSpeed > 10) { hSpeed = moveToDest(hSpeed, 0, 16); }
            x += hSpeed;
            y += vSpeed;

            if (Rect.intersects(touchRect, particleRect)) {
                // A touch pushes the flake by half the finger's movement since the previous
                // update.
                hSpeed = (touchX - touchX_previous) / 2;
                vSpeed = (touchY - touchY_previous) / 2;
            }
        }

        // Scale about the hotspot first, then rotate about it, then translate to x,y. Types that
        // keep hotspot -1,-1 pivot just outside the sprite's top-left corner.
        particleMatrix.setRotate(particleRotateCur, hotSpotX, hotSpotY);
        particleMatrix.preScale(particleScaleCur, particleScaleCur, hotSpotX, hotSpotY);
        particleMatrix.postTranslate(x, y);

        // The cull margins are 250 pixels left and top and 50 pixels right and bottom. The
        // particle is removed from the list at the start of its next think.
        if (x < -250 || x > (g2gLogicCenter.width + 50) || (y > (g2gLogicCenter.height + 50)) || (y < -250)) {
            imDone = true;
            invis = true;
        }
    }

    ////////////////////////////
    private int moveToDest(int current, int dest, int speed) {
        // Steps current toward dest by speed without overshooting. For example, current 30 toward
        // 0 at speed 12 gives 18, and current 10 gives 0.
        if (current != dest) {
            if (current > dest) {
                if ((current - speed) > dest) { current -= speed; }
                else if ((current - speed) <= dest) { current = dest;}
            } else if (current < dest) {
                if ((current + speed) < dest) {
                    current += speed;
                } else if ((current + speed) >= dest) {
                    current = dest;
                }
            }
        }
        return current;
    }

    /**
     * Float version. It snaps exactly onto dest, which is why callers can compare the result to
     * dest with ==.
     */
    private float moveToDest(float current, float dest, float speed) {
        if (current != dest) {
            if (current > dest) {
                if ((current - speed) > dest) {
                    current -= speed;
                } else if ((current - speed) <= dest) {
                    current = dest;
                }
            } else if (current < dest) {
                if ((current + speed) < dest) {
                    current += speed;
                } else if ((current + speed) >= dest) {
                    current = dest;
                }
            }
        }
        return current;
    }

    /**
     * Looks up the platform status_bar_height dimension in pixels, or returns 0 if the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = g2gLogicCenter.WPService.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = g2gLogicCenter.WPService.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The first touch sets the previous position equal to the new one, so any flick or push starts
     * from a delta of 0. Later calls shift the current position into previous.
     */
    public void updateTouch(int tx, int ty) {
        // touch position checker
        if (touchX > 0 && touchY > 0) {
            touchX_previous = touchX;
            touchY_previous = touchY;
        }
        else {
            touchX_previous = tx;
            touchY_previous = ty;
        }
        touchX = tx;
        touchY = ty;
    }
}
