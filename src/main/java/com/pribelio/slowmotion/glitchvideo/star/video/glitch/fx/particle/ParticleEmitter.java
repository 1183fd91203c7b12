package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.particle;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Emits particles at a moving point and moves them as time advances. Positions are in pixels of
 * the size set by setSize; start and setPosition take the point as fractions of that size, as the
 * orientation sources give them. While started, a burst is emitted every interval; after stop the
 * live particles run out their lifetime, and then the emitter is finished.
 */
public class ParticleEmitter {
    private final EffectDefinition definition;
    private final ArrayList<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private int width;
    private int height;
    private float x;
    private float y;
    private long intervalMs;
    private long sinceEmission;
    private boolean running;
    private boolean started;
    private long clock;

    public ParticleEmitter(EffectDefinition definition) {
        this.definition = definition;
    }

    /**
     * Drops every particle and forgets that the emitter ever ran.
     */
    public void reset() {
        clear();
        running = false;
        started = false;
    }

    public void clear() {
        particles.clear();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(float x, float y) {
        this.x = x * width;
        this.y = y * height;
    }

    /**
     * Emits the first burst at once and another every intervalMs.
     */
    public void start(float x, float y, long intervalMs) {
        setPosition(x, y);
        this.intervalMs = Math.max(1L, intervalMs);
        running = true;
        started = true;
        sinceEmission = 0;
        emit();
    }

    public void stop() {
        running = false;
    }

    public void advance(long dtMs) {
        float seconds = dtMs / 1000f;
        float size = Math.max(width, height);
        clock += dtMs;
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            if (clock - p.startTime >= definition.getLifetimeMs()) {
                it.remove();
                continue;
            }
            p.speedY += definition.getGravity() * seconds;
            p.x += p.speedX * seconds * size;
            p.y += p.speedY * seconds * size;
        }
        if (running) {
            sinceEmission += dtMs;
            for (; sinceEmission >= intervalMs; sinceEmission -= intervalMs) {
                emit();
            }
        }
    }

    /**
     * True once a started emitter is stopped and its last particle has died.
     */
    public boolean isFinished() {
        return started && !running && particles.isEmpty();
    }

    private void emit() {
        for (int i = 0; i < definition.getBurst(); i++) {
            Particle p = new Particle();
            p.x = x;
            p.y = y;
            p.startTime = clock;
            double angle = definition.getDirection() + (random.nextFloat() * 2f - 1f) * definition.getSpread();
            float speed = definition.getSpeed() * (0.5f + random.nextFloat());
            p.speedX = (float) Math.cos(angle) * speed;
            p.speedY = (float) Math.sin(angle) * speed;
            particles.add(p);
        }
    }
}
