/*
 * Placeholder FinishListener that keeps a reference to its effect and ignores completion.
 */
package com.game.hp.marble.effect;

class DefaultEffectListener implements FinishListener {
	
	final Effect effect;

	DefaultEffectListener(Effect effect){
		this.effect = effect;
	}
	
	@Override
	public void onFinish() {
		// no action by default
	}

}
