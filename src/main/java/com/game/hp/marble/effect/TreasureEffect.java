/*
 * Shows an item from the treasures animation for a fixed time, taken from a static pool that
 * reuses any inactive instance and doubles when all are busy. Each draw renders the sprite once
 * normally and again with additive blending, then restores standard blending. update restarts the
 * sprite and counts life down from 400. At zero the effect is marked finished, with no listener
 * called.
 */
package com.game.hp.marble.effect;

import com.badlogic.gdx.graphics.GL20;
import com.teltatia.game2.GameConfig;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.render.batch.RenderBatch;

public class TreasureEffect extends Effect {
	public AnimationPlayer sprite;
	private static TreasureEffect[] pool = new TreasureEffect[32];
	private static int poolCursor = 0;
	/** 存活时间 */
	public int life;
	
	public float posX, posY;
	public int variant;
	
	public static TreasureEffect obtain(float atx, float aty, int variant){
		for(int i=0; i<pool.length; i++){
			if(pool[i]==null){
				pool[i] = new TreasureEffect(atx, aty, variant);
				return pool[i];
			}
			if(pool[i].active == false){
				return pool[i].reset(atx, aty, variant);
			}
		}
		TreasureEffect[] newpool = new TreasureEffect[pool.length*2];
		for(int i=0; i<pool.length; i++){
			newpool[i] = pool[i];
		}
		pool = newpool;
		return obtain(atx, aty, variant);// 递归一下了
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

	public TreasureEffect(float atx, float aty, int variant){
		sprite = new AnimationPlayer(GameConfig.resPath+"treasures", true, true);
		reset(atx, aty, variant);
	}
	
	public TreasureEffect reset(float atx, float aty, int variant){
		posX = atx;
		posY = aty;
		this.variant = variant;
		finished = false;
		active = true;
		// life 400 reaches 0 on the 400th update, which calls finish. After that, update returns
		// early.
		life = 400;
		sprite.setAngle(0);
		sprite.setScale(0.8f);
		sprite.setAnimation(9, -1);
		return this;
	}

	@Override
	public void recycle() {
		active = false;
	}

	@Override
	public void draw(RenderBatch spriteBatch, float viewx, float viewy) {
		if(finished) return;
		sprite.drawAt(spriteBatch, posX+viewx, posY+viewy);
		// The second pass adds the same pixels onto the first, brightening them.
		spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		sprite.drawAt(spriteBatch, posX+viewx, posY+viewy);
		spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void update() {
		if(finished){
			return;
		}
		sprite.restart();
		if(life>0) life--;
		if(life==0){
			finish();
		}
	}
	
	public void finish(){
		finished = true;
	}

}
