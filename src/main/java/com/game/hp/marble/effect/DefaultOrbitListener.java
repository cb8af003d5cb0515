package com.game.hp.marble.effect;

/**
 * No-op default for listener2 until setCompletionListener replaces it.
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
