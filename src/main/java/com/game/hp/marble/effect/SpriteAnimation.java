/*
 * Plays a pooled animation sequence at a fixed position relative to the view. obtain and
 * obtainScaled share one static pool and differ only in scale, with obtain using 1.0. Both append
 * .bin when it is missing and reuse an inactive instance only if its sprite came from the same
 * path. Otherwise they take the first empty slot, or double the pool and retry. update restarts
 * the sprite each step. When the countdown allows and the sprite is finished, it marks the effect
 * finished and calls the inherited listener.
 */
package com.game.hp.marble.effect;

import com.badlogic.gdx.graphics.GL20;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.render.batch.RenderBatch;

public class SpriteAnimation extends Effect {
	public int frames;
	public AnimationPlayer sprite;
	private boolean additive;//加法显示
	public float posX, posY;
	private static SpriteAnimation[] pool = new SpriteAnimation[32];
	private static int poolCursor = 0;
	
	public static SpriteAnimation obtain(String respath, int sequnceIdx, boolean preload, float atx, float aty){
		if(!respath.endsWith(".bin")){
			respath = respath + ".bin";
		}
		for(int i=0; i<pool.length; i++){
			if(pool[i]==null){
				pool[i] = new SpriteAnimation(respath, sequnceIdx, preload, 1.0f, atx, aty, false);
				return pool[i];
			}
			if(pool[i].active == false && pool[i].sprite.animationSet.sourceName.equals(respath)){
				return pool[i].reset(sequnceIdx, 1.0f, atx, aty, false, -1);
			}
		}
		// With all 32 slots taken the pool grows to 64, and the retry places a new instance in
		// slot 32.
		SpriteAnimation[] newpool = new SpriteAnimation[pool.length*2];
		for(int i=0; i<pool.length; i++){
			newpool[i] = pool[i];
		}
		pool = newpool;
		return obtain(respath, sequnceIdx, preload, atx, aty);// 递归一下了
	}
	
	public static SpriteAnimation obtainScaled(String respath, int sequnceIdx, boolean preload, float scale, float atx, float aty){
		if(!respath.endsWith(".bin")){
			respath = respath + ".bin";
		}
		for(int i=0; i<pool.length; i++){
			if(pool[i]==null){
				pool[i] = new SpriteAnimation(respath, sequnceIdx, preload, scale, atx, aty, false);
				return pool[i];
			}
			if(pool[i].active == false && pool[i].sprite.animationSet.sourceName.equals(respath)){
				return pool[i].reset(sequnceIdx, scale, atx, aty, false, -1);
			}
		}
		SpriteAnimation[] newpool = new SpriteAnimation[pool.length*2];
		for(int i=0; i<pool.length; i++){
			newpool[i] = pool[i];
		}
		pool = newpool;
		return obtainScaled(respath, sequnceIdx, preload, scale, atx, aty);// 递归一下了
	}
	
	public static void releaseAll(){
		// Frees each sprite and clears its slot, so the next obtain builds fresh instances.
		poolCursor = 0;
		for(int i=0; i<pool.length; i++){
			if(pool[i]!=null){
				pool[i].release();
				pool[i] = null;
			}
		}
	}
	
	private void release(){
		sprite.release();
		sprite = null;
	}

	public SpriteAnimation(String respath, int sequnceIdx, boolean preload, float scale, float atx, float aty, boolean additive){
		sprite = new AnimationPlayer(respath, true, true);
		reset(sequnceIdx, scale, atx, aty, additive, -1);
	}
	
	/**
	 * Both obtain paths pass additive false and frames -1, so pooled instances draw with normal
	 * blending and finish when the sprite does.
	 */
	public SpriteAnimation reset(int secquenceIdx, float scale, float atx, float aty, boolean additive, int frames){
		posX = atx;
		posY = aty;
		finished = false;
		active = true;
		this.additive = additive;
		this.frames = frames;
		sprite.setAngle(0);
		sprite.setScale(scale);
		sprite.setAnimation(secquenceIdx, 1);
		return this;
	}

	@Override
	public void recycle() {
		active = false;
	}

	@Override
	public void draw(RenderBatch spriteBatch, float viewx, float viewy) {
		if(finished) return;
		if(additive) spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		sprite.drawAt(spriteBatch, posX+viewx, posY+viewy);
		// This always restores normal blending, not whatever mode the batch had before; GL_ONE adds
		// onto the destination.
		if(additive) spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void update() {
		if(finished){
			return;
		}
		sprite.restart();
		// frames counts down to -1 and stays there. For example, frames 2 gives 1, then 0, then -1
		// on the third update, the first on which sprite.isFinished is checked.
		if(frames>=0) frames--;
		if(frames==-1 && sprite.isFinished()){
			finished = true;
			listener.onFinish();
			return;
		}
	}

}
