/*
 * Floating text taken from a static pool that reuses any inactive instance and doubles when all
 * are busy. Each update moves posY by velocityY (-1.5) and lowers alpha by 0.01. fadeOut clamps
 * alpha at zero and marks the effect finished after roughly 100 updates, without calling any
 * listener.
 */
package com.game.hp.marble.effect;

import com.teltatia.game2.GameState;
import com.teltatia.render.batch.RenderBatch;

public class TextEffect extends Effect {
	public String text;
	public int color;
	public float posX, posY;
	public float velocityY;
	private static TextEffect[] pool = new TextEffect[32];
	public float alpha = 1;
	
	public static TextEffect obtain(String text, int color, float atx, float aty){
		for(int i=0; i<pool.length; i++){
			if(pool[i]==null){
				pool[i] = new TextEffect(text, color, atx, aty);
				return pool[i];
			}
			if(pool[i].active == false){
				return pool[i].reset(text, color, atx, aty);
			}
		}
		TextEffect[] newpool = new TextEffect[pool.length*2];
		for(int i=0; i<pool.length; i++){
			newpool[i] = pool[i];
		}
		pool = newpool;
		return obtain(text, color, atx, aty);// 递归一下了
	}
	
	/**
	 * release does nothing here, so this only empties the slots.
	 */
	public static void releaseAll(){
		for(int i=0; i<pool.length; i++){
			if(pool[i]!=null){
				pool[i].release();
				pool[i] = null;
			}
		}
	}
	
	private void release(){
	}
	
	public TextEffect(String text, int color, float atx, float aty){
		reset(text, color, atx, aty);
	}
	
	public TextEffect reset(String text, int color, float atx, float aty){
		this.text = text;
		this.color = color;
		posX = atx;
		posY = aty;
		finished = false;
		active = true;
		alpha = 1;
		velocityY = -1.5f;
		return this;
	}

	@Override
	public void recycle() {
		active = false;
	}

	@Override
	public void draw(RenderBatch spriteBatch, float viewx, float viewy) {
		if(finished) return;
		
		spriteBatch.setFont(GameState.fonts.getFont(20));
		spriteBatch.setPackedColor(color);
		// The batch's red, green and blue, read right after setPackedColor, are kept, while alpha
		// is replaced by the fade value.
		spriteBatch.setColor(spriteBatch.red, spriteBatch.green, spriteBatch.blue, alpha);
		spriteBatch.drawText(text, posX, posY, 3);
		spriteBatch.setColor(1, 1, 1, 1);
	}

	@Override
	public void update() {
		if(finished){
			return;
		}
		
		posY += velocityY;
		alpha -= 0.01f;
		
		if (fadeOut()) {
			finished = true;
			return;
		}
	}
	
	/**
	 * Returns true once alpha has gone below zero, clamping it to 0 first.
	 */
	public boolean fadeOut() {
		if (alpha < 0) {
			alpha = 0;
			return true;
		}
		return false;
	}

}
