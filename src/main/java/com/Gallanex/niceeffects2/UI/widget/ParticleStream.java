/*
 * Simulates one layer of particles moving horizontally at a fixed speed across a width-by-height
 * area, and draws the visible ones as squares or bitmaps. Each advance may spawn one particle,
 * then moves every active particle. Any particle past the far edge is retired to a pool and reused
 * rather than discarded. A particle's kind fixes its direction, and a reused particle is placed at
 * its entry edge with a random y on its next advance. The views call advance and then a draw
 * method each frame.
 */
package com.Gallanex.niceeffects2.UI.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ParticleStream {

    private float particleSize;
    private float speed;
    private int spawnOdds;
    private int width;
    private int height;
    private Random random = new Random();
    private final ArrayList<Particle> activeParticles;
    // particles that left the screen, reused before new ones are created
    private final ArrayList<Particle> pooledParticles;

    /**
     * spawnOdds and height must be at least 1, because advance passes them to Random.nextInt,
     * which rejects smaller bounds.
     */
    public ParticleStream(float particleSize, float speed, int spawnOdds, int width, int height) {
        this.particleSize = particleSize;
        this.speed = speed;
        this.spawnOdds = spawnOdds;
        this.width = width;
        this.height = height;
        this.activeParticles = new ArrayList();
        this.pooledParticles = new ArrayList();
    }

    /**
     * One simulation step. spawnType sets the kind of newly created particles only; a particle
     * taken from the pool keeps the kind it was created with.
     */
    public void advance(int spawnType) {
        Particle bit;
        if (this.random.nextInt(this.spawnOdds) == 0) {
            if (this.pooledParticles.size() > 0) {
                bit = this.pooledParticles.remove(this.pooledParticles.size() - 1);
            } else {
                // type 2 picks a random direction
                if (spawnType == 2) {
                    spawnType = this.random.nextInt(2);
                }
                // Every new particle starts at x -1. A kind 1 particle is placed at x 0 with a
                // random y in this same call. A kind 0 particle counts as past the left edge, is
                // parked at width + 1 in the pool, and appears only when a later spawn takes it
                // out.
                bit = new Particle(-1.0f, 0.0f, spawnType);
            }
            this.activeParticles.add(bit);
        }
        int iWidth = this.width;
        int nHeight = this.height;
        synchronized (this.activeParticles) {
            Iterator<Particle> it = this.activeParticles.iterator();
            while (it.hasNext()) {
                bit = it.next();
                int newPosition;
                switch (bit.kind) {
                    case 0:
                        // Parked just beyond the right edge (1081 for width 1080) so the reuse is
                        // recognised below as a fresh entry.
                        if (bit.posX < 0.0f) {
                            bit.posX = (float) (this.width + 1);
                            this.pooledParticles.add(bit);
                            it.remove();
                            continue;
                        } else {
                            // Only a parked particle is past width here, since kind 0 only moves
                            // left. Height must be above zero for nextInt.
                            if (bit.posX > ((float) this.width)) {
                                bit.posX = (float) this.width;
                                newPosition = this.random.nextInt(nHeight);
                                bit.posY = (float) newPosition;
                            }
                        }
                        break;
                    case 1:
                        // Parked at -1 so its reuse triggers the left-edge placement below.
                        if (bit.posX > ((float) iWidth)) {
                            bit.posX = -1.0f;
                            this.pooledParticles.add(bit);
                            it.remove();
                            continue;
                        } else {
                            if (bit.posX < 0.0f) {
                                bit.posX = 0.0f;
                                newPosition = this.random.nextInt(nHeight);
                                bit.posY = (float) newPosition;
                            }
                        }
                        break;
                    default:
                }
                // Also runs for a particle just placed at an edge, so it enters one step in: at
                // width 1080 and speed 2.5 it is first drawn at 1077.5.
                bit.move(this.speed);
            }
        }
    }


    /**
     * Draws each particle as a particleSize square with its left edge at posX - shift, skipping
     * any wholly outside shift to shift + offset.
     */
    public void drawRects(Canvas canvas, int offset, int shift, Paint paint) {
        Iterator<Particle> it = this.activeParticles.iterator();
        while (it.hasNext()) {
            Particle bit = (Particle) it.next();
            if (bit.posX + this.particleSize > ((float) shift) && bit.posX < ((float) (shift + offset))) {
                canvas.drawRect(bit.posX - ((float) shift), bit.posY, (bit.posX - ((float) shift)) + this.particleSize, bit.posY + this.particleSize, paint);
            }
        }
    }

    /**
     * Same visibility test as drawRects, but the whole sprite is scaled into the square and
     * coordinates are truncated to int. With size 52, a particle at x 10.7 covers x 10 to 62.
     */
    public void drawSprites(Canvas canvas, int offset, int shift, Paint paint, Bitmap sprite) {
        Iterator<Particle> it = this.activeParticles.iterator();
        while (it.hasNext()) {
            Particle bit = (Particle) it.next();
            if (bit.posX + this.particleSize > ((float) shift) && bit.posX < ((float) (shift + offset))) {
                canvas.drawBitmap(
                        sprite,
                        null,
                        new Rect(
                                (int) bit.posX - shift,
                                (int) bit.posY,
                                (int) ((bit.posX - ((float) shift)) + this.particleSize),
                                (int) (bit.posY + this.particleSize)),
                        paint);
            }
        }
    }

    private static class Particle {
        private float posX;
        private float posY;
        // 0 moves left, 1 moves right
        private int kind;

        public Particle(float posX, float posY, int kind) {
            this.posX = posX;
            this.posY = posY;
            this.kind = kind;
        }

        /**
         * Kind 0 moves left and kind 1 moves right by speed px; any other kind stays in place.
         */
        public void move(float speed) {
            switch (this.kind) {
                case 0:
                    this.posX -= speed;
                    return;
                case 1:
                    this.posX += speed;
                    return;
                default:
                    return;
            }
        }
    }
}
