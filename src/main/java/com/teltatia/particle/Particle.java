/*
 * A sprite particle that moves itself each frame and is drawn shifted by its emitter's origin.
 * update adds acceleration to velocity and rotation speed to rotation, then moves the position and
 * marks the particle dead once its age passes lifeLimit. putBehavior and applyForce both change
 * the acceleration, and each Behavior records the force it last added. reset clears the motion
 * state only while reuseLimit, which every setDead call lowers, is still positive.
 */
package com.teltatia.particle;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.teltatia.render.batch.RenderBatch;
import com.teltatia.particle.modifier.Behavior;

import java.util.ArrayList;

public class Particle extends Sprite {
	private float offsetX;
	private float offsetY;
	private ParticleEmitter emitter;
	private int reuseLimit;
	private float initialScale;
	/**
	 * A value of -1 means no limit; update compares against it exactly.
	 */
	private float lifeLimit = -1;
	boolean dead = false;
	private float age;

	private ArrayList behaviors = new ArrayList();
	protected float accelerationX = 0, accelerationY = 0;
	protected float velocityX = 0, velocityY = 0;
	protected float rotationSpeed = 0;
	
	public Particle(ParticleEmitter emitter, float x, float y, TextureRegion region) {
		super(region);
		setPosition(x, y);
		age = 0;
		attach(emitter);
	}

	/**
	 * The reuse limit and the draw offset come from the emitter here; later changes reach the
	 * particle only through the emitter's setters.
	 */
	private void attach(ParticleEmitter emitter) {
		this.emitter = emitter;
		setReuseLimit(this.emitter.getMaxParticles());
		setOffset(this.emitter.getOriginX(), this.emitter.getOriginY());
	}
	
	/**
	 * Only the record is dropped; the force it added stays in the acceleration until reset.
	 * Unknown ids are ignored.
	 */
	public void removeBehavior(int id) {
		for (int j = 0; j < behaviors.size(); j++) {
			Behavior current = (Behavior) behaviors.get(j);
			if (current.id == id) {
				behaviors.remove(current);
				return;
			}
		}
	}
	
	// an existing behavior only applies the change of its force
	public void putBehavior(int id, float x, float y) {
		// Example: id 3 is stored at (2, 0) and is then put at (5, 1); this applies (3, 1), so the
		// acceleration holds the latest force rather than the sum.
		for (int j = 0; j < behaviors.size(); j++) {
			Behavior current = (Behavior) behaviors.get(j);
			if (current.id == id) {
				applyForce(x - current.x, y - current.y);
				current.x = x;
				current.y = y;
				return;
			}
		}
		behaviors.add(new Behavior(id, x, y));
		applyForce(x, y);
	}

	// moves the sprite by the batch position minus the emitter origin while drawing, then moves it back
	@Override
	public void draw(Batch batch) {
		if (batch instanceof RenderBatch) {
			RenderBatch renderBatch = (RenderBatch) batch;
			translate(renderBatch.batchX - offsetX, renderBatch.batchY - offsetY);
			super.draw(renderBatch);
			translate(-renderBatch.batchX + offsetX, -renderBatch.batchY + offsetY);
		} else {
			translate(-offsetX, -offsetY);
			super.draw(batch);
			translate(offsetX, offsetY);
		}
	}
	
	/**
	 * Same shift as draw(), plus (x, y), and undone after drawing.
	 */
	public void drawAt(Batch batch, float x, float y) {
		if (batch instanceof RenderBatch) {
			RenderBatch renderBatch = (RenderBatch) batch;
			translate(renderBatch.batchX - offsetX + x, renderBatch.batchY - offsetY + y);
			super.draw(renderBatch);
			translate(-renderBatch.batchX + offsetX - x, -renderBatch.batchY + offsetY - y);
		} else {
			translate(-offsetX + x, -offsetY + y);
			super.draw(batch);
			translate(offsetX - x, offsetY - y);
		}
	}
	
	public void setDead(boolean dead) {
		this.dead = dead;
		// This counts down on every call, including setDead(false), and reset reads the count.
		reuseLimit--;
	}

	public void update(float delta) {
		if (!dead) {
			age += delta;
			float ax = accelerationX;
			float ay = accelerationY;
			if (ax != 0 || ay != 0) {
				velocityX += ax * delta;
				velocityY += ay * delta;
			}
			float rotationSpeed = this.rotationSpeed;
			if (rotationSpeed != 0) {
				setRotation(getRotation() + rotationSpeed * delta);
			}

			float velocityX = this.velocityX;
			float velocityY = this.velocityY;
			if (velocityX != 0 || velocityY != 0) {
				// Velocity is subtracted here, and applyForce subtracts too, so a positive force
				// along x ends up moving the particle toward larger x.
				setPosition(getX() - velocityX * delta, getY() - velocityY * delta);
			}
			float lifeLimit = this.lifeLimit;
			// The check comes after movement, so the frame that crosses the limit still moves the
			// particle.
			if (lifeLimit != -1 && age > lifeLimit) {
				this.setDead(true);
			}
		}
	}

	public void setReuseLimit(int maxParticles) {
		reuseLimit = maxParticles;
	}

	public void setLifeLimit(float lifeLimit) {
		this.lifeLimit = lifeLimit;
	}

	public void setInitialScale(float initialScale) {
		this.initialScale = initialScale;
	}

	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	/**
	 * The force is taken directly as acceleration, with no mass, and it accumulates until reset.
	 */
	public void applyForce(float forceX, float forceY) {
		accelerationX -= forceX;
		accelerationY -= forceY;
	}

	public void setOffset(float originX, float originY) {
		this.offsetX = originX;
		this.offsetY = originY;
	}

	public void setVelocity(float weightedX, float weightedY) {
		velocityX = weightedX;
		velocityY = weightedY;
	}

	public float getAge() {
		return age;
	}
	
	public boolean isDead() {
		return dead;
	}

	// the state is only cleared while the particle may still be reused
	public void reset() {
		int reuseLimit = this.reuseLimit;

		// At zero or below nothing is cleared, so a reused particle keeps dead set and the emitter
		// swaps it out again on its next update.
		if (reuseLimit > 0) {
			accelerationX = 0;
			accelerationY = 0;
			// The forces held in the acceleration are gone, so their records go too.
			behaviors.clear();
			velocityX = 0;
			velocityY = 0;
			rotationSpeed = 0;
			dead = false;
			lifeLimit = -1;
			age = 0;
		}
	}

}
