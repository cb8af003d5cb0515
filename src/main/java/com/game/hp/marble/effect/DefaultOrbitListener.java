package com.game.hp.marble.effect;

/**
 * No-op default for completionListener until setCompletionListener replaces it.
 */
class DefaultOrbitListener implements FinishListener {
	
	final OrbitEffect orbit;

	DefaultOrbitListener(OrbitEffect orbit){
		this.orbit = orbit;
	}
	
	@Override
	public void onFinish() {
		// no action by default
	}

}
