/*
 * Draws a fading, rotated pair of frames from the Balls animation, taken from a static pool. Any
 * inactive instance is reused, since each one loads the same resource, and the pool doubles when
 * all are busy. update lowers alpha each step. Once life runs out it marks the effect finished and
 * calls completionListener rather than the inherited listener, which is why setListener forwards
 * there.
 */
package com.game.hp.marble.effect;

import com.badlogic.gdx.graphics.GL20;
import com.teltatia.game2.GameConfig;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.game2.util.MathUtil;
import com.teltatia.render.batch.RenderBatch;

public class OrbitEffect extends Effect {
	public AnimationPlayer sprite;
	private boolean additive;//加法显示
	public float alpha;
	public float offsetX, offsetY;
	private static OrbitEffect[] pool = new OrbitEffect[32];
	private static int poolCursor = 0;
	/** 存活时间 */
	public int life;
	
	/**
	 * reset leaves this field alone, so a listener set during an earlier use stays attached after
	 * obtain hands the instance out again.
	 */
	public FinishListener completionListener = new DefaultOrbitListener(this);

	public static OrbitEffect obtain(float angle, float atx, float aty, boolean additive){
		for(int i=0; i<pool.length; i++){
			if(pool[i]==null){
				pool[i] = new OrbitEffect(angle, atx, aty, additive);
				return pool[i];
			}
			if(pool[i].active == false){
				return pool[i].reset(angle, atx, aty, additive);
			}
		}
		OrbitEffect[] newpool = new OrbitEffect[pool.length*2];
		for(int i=0; i<pool.length; i++){
			newpool[i] = pool[i];
		}
		pool = newpool;
		return obtain(angle, atx, aty, additive);// 递归一下了
	}
	
	public static void releaseAll(){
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

	public OrbitEffect(float angle, float atx, float aty, boolean additive){
		sprite = new AnimationPlayer(GameConfig.resPath+"Balls", true, true);
		reset(angle, atx, aty, additive);
	}
	
	public OrbitEffect reset(float angle, float atx, float aty, boolean additive){
		offsetX = atx;
		offsetY = aty;
		finished = false;
		active = true;
		this.additive = additive;
		// life 10 gives 11 fading updates, so alpha ends at 1 - 11*0.08 = 0.12; the 12th update
		// finishes and calls completionListener.
		life = 10;
		alpha = 1;
		this.rotation = angle;
		sprite.setAnimation(10, 2);
		
		return this;
	}
	
	@Override
	public Effect setListener(FinishListener lsl) {
		return setCompletionListener(lsl);
	}
	
	public OrbitEffect setCompletionListener(FinishListener lsl){
		completionListener = lsl;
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
		
		// A new random frame index is picked on every draw call. The second frame sits two further
		// on and wraps, e.g. with 8 frames index 7 pairs with 1.
		int spin = MathUtil.random(sprite.getFrameCount());
		
		spriteBatch.setColor(1.0f, 1.0f, 1.0f, alpha);
		// The angle is 90 minus rotation, so a rotation of 30 draws at 60.
		sprite.getCurrentSequence().frames[spin].drawRotated(spriteBatch, viewx+offsetX, viewy+offsetY, 90f+(-rotation), true, 1f, 1f);
		sprite.getCurrentSequence().frames[(spin+2)%sprite.getFrameCount()].drawRotated(spriteBatch, viewx+offsetX, viewy+offsetY, 90f+(-rotation), true, 1f, 1f);
		
		spriteBatch.setColor(1,1,1,1);
		// Puts back the standard alpha blend, not whatever mode the batch had before.
		if(additive) spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
	}

	@Override
	public void update() {
		if(finished){
			return;
		}
		sprite.restart();
		if(life>=0){
			alpha -= 0.08f;
			life--;
		}else{
			finished = true;
			completionListener.onFinish();
			return;
		}
		
		
	}

}
