/*
 * Plays a pooled animation tinted with a ball colour, drawn at an offset from the view origin.
 * obtain hands out an instance from a static pool. update steps it until it finishes and calls the
 * inherited listener, and draw renders it while it is unfinished. recycle marks it inactive so a
 * later obtain with the same resource can reset and reuse it, while releaseAll frees every sprite
 * and empties the pool.
 */
package com.game.hp.marble.effect;

import com.game.hp.marble.core.Ball;
import com.teltatia.sprite.AnimationPlayer;
import com.teltatia.render.batch.RenderBatch;

public class BallEffect extends Effect {
	public int ballIndex;
	public int frames, tick;
	public AnimationPlayer sprite;
	private boolean additive;//加法显示
	public float offsetX, offsetY;
	private static BallEffect[] pool = new BallEffect[32];
	private static int poolCursor = 0;

	/**
	 * Scans the slots in order. The first empty slot gets a new instance, while an inactive one is
	 * reused only if its sprite came from the same .bin path.
	 */
	public static BallEffect obtain(String respath, int idx, boolean preload, float atx, float aty){
		if(!respath.endsWith(".bin")){
			respath = respath + ".bin";
		}
		for(int i=0; i<pool.length; i++){
			if(pool[i]==null){
				pool[i] = new BallEffect(respath, idx, preload, atx, aty, false);
				return pool[i];
			}
			if(pool[i].active == false && pool[i].sprite.animationSet.sourceName.equals(respath)){
				return pool[i].reset(idx, atx, aty, false, -1);
			}
		}
		// Reached when every slot is busy or holds another resource, e.g. 32 slots become 64 and
		// the recursive call fills slot 32.
		BallEffect[] newpool = new BallEffect[pool.length*2];
		for(int i=0; i<pool.length; i++){
			newpool[i] = pool[i];
		}
		pool = newpool;
		return obtain(respath, idx, preload, atx, aty);// 递归一下了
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

	public BallEffect(String respath, int ballIndex, boolean preload, float atx, float aty, boolean additive){
		if(preload)
			sprite = new AnimationPlayer(respath, true, true);
		else
			sprite = new AnimationPlayer(respath);
		reset(ballIndex, atx, aty, additive, -1);
	}
	
	public BallEffect reset(int ballIdx, float atx, float aty, boolean additive, int frames){
		ballIndex = ballIdx;
		offsetX = atx;
		offsetY = aty;
		finished = false;
		active = true;
		this.additive = additive;
		this.frames = frames;
		sprite.setAngle(0);
		sprite.setAnimation(0, 1);
		return this;
	}

	@Override
	public void recycle() {
		active = false;
	}

	@Override
	public void draw(RenderBatch spriteBatch, float viewx, float viewy) {
		if(finished) return;
		
		if(additive) spriteBatch.setAdditive(true);
		
		// ballIndex must be a valid index into Ball.colors. Afterwards the colour goes back to
		// opaque white so later draws are not tinted.
		spriteBatch.setTint(Ball.colors[ballIndex]);
		sprite.getCurrentFrame().drawRotated(spriteBatch, viewx+offsetX, viewy+offsetY, 0f, false, 1.5f, 1.5f);
		spriteBatch.setColor(1,1,1,1);
		
		if(additive) spriteBatch.setAdditive(false);
		
	}

	@Override
	public void update() {
		if(finished){
			return;
		}
		tick ++;
		// animation advances every second tick
		if(tick%2==0)
		sprite.restart();
		// frames -1 means no countdown. For example, frames 2 reaches -1 on the third update, and
		// the effect then finishes once the sprite does.
		if(frames>=0) frames--;
		if(frames==-1 && sprite.isFinished()){
			finished = true;
			listener.onFinish();
			return;
		}
	}

}
