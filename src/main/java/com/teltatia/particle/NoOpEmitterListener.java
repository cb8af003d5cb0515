/*
 * Listener that ignores emitter events; each emitter starts with one installed.
 */
package com.teltatia.particle;

class NoOpEmitterListener implements ParticleEmitter.Listener {
	final ParticleEmitter emitter;

	NoOpEmitterListener(ParticleEmitter e) {
		emitter = e;
	}

	@Override
	public void onEvent() {
	}
}
