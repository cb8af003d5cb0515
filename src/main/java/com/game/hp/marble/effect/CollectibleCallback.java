/*
 * Relays the trail emitter's event: it notifies the collectible's listener, drops the trail from
 * updatables and marks the collectible inactive so obtain can reuse it.
 */
package com.game.hp.marble.effect;

import com.game.hp.marble.MarbleGameScreen;
import com.teltatia.particle.ParticleEmitter;

class CollectibleCallback implements ParticleEmitter.Listener {
	
	CollectibleCallback(Collectible collectible)
	{
		owner = collectible;
	}

	@Override
	public void onEvent()
	{
		owner.listener.onFinish();
		MarbleGameScreen.updatables.remove(owner.animation);
		owner.setActive(false);
	}

	final Collectible owner;

}
