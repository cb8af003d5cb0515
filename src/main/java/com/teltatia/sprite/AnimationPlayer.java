package com.teltatia.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.teltatia.assets.AssetLocator;
import com.teltatia.assets.TextureManager;
import com.teltatia.game2.GameConfig;
import com.teltatia.game2.GameState;
import com.teltatia.gdx.scenes.scene2d.Actor;
import com.teltatia.render.batch.RenderBatch;

import java.util.Vector;

/**
 * Actor that steps through weighted frame sequences of a sprite sheet shared by name and reference
 * count. Drawing goes through drawAt, not render.
 */
public class AnimationPlayer extends Actor {
	/**
	 * While true, release() does nothing and finalize() drops the sheet reference instead.
	 */
	public static boolean skipRelease;
	// Shared sprite sheet cache; names, reference counts and sheets use the same index.
	public static Vector<String> loadedNames = new Vector();
	public static Vector<Integer> refCounts = new Vector();
	public static Vector<SpriteSheet> loadedSets = new Vector();
	/**
	 * Ticks spent on the current frame. Each play call compares it with that frame's weight, then
	 * adds speed.
	 */
	public int elapsed;
	public boolean lastFrame;
	public int frameIndex;
	public int animIndex;
	private boolean additiveBlend;
	public boolean finished;
	public boolean stopped;
	public int loopCount;
	private Releasable callback;
	public SpriteSheet animationSet;
	private boolean released;
	private int speed;
	private int savedLoops;
	private int prevFrameIndex;
	private int prevElapsed;
	private int prevAnimIndex;
	private boolean prevFinished;
	private boolean prevStopped;
	private boolean prevLastFrame;
	private AnimationListener listener;
	private float angle;
	private boolean centerBase;
	public float scaleX;
	public float scaleY;

	static {
		skipRelease = false;
	}

	/**
	 * Starts finished and stopped on sequence 0, frame 0, so nothing advances until play or
	 * setAnimation is called.
	 */
	public AnimationPlayer(String name) {
		this.finished = true;
		this.stopped = true;
		this.lastFrame = true;
		this.loopCount = 0;
		this.speed = GameConfig.playerSpeed;
		this.centerBase = false;
		this.scaleX = 1f;
		this.scaleY = 1f;
		this.listener = new NoOpListener(this);
		this.load(name, false, false);
	}

	public AnimationPlayer(String name, boolean centerBase, boolean hasTransforms) {
		this.finished = true;
		this.stopped = true;
		this.lastFrame = true;
		this.loopCount = 0;
		this.speed = GameConfig.playerSpeed;
		this.centerBase = false;
		this.scaleX = 1f;
		this.scaleY = 1f;
		this.listener = new SilentListener(this);
		this.load(name, hasTransforms, false);
		// The centerBase flag takes effect only when hasTransforms is true.
		this.setCenterBase((!hasTransforms ? false : centerBase));
	}

	/**
	 * Appends ".bin" when missing, so "hero" and "hero.bin" share one cache entry. A hit raises
	 * the count. A miss appends to all three vectors with count 1, which keeps their indices
	 * aligned.
	 */
	private void load(String name, boolean hasTransforms, boolean looping) {
		if(!name.endsWith(".bin")) {
			name = name + ".bin";
		}

		if((TextureManager.useLocalizedNames) && (GameConfig.langIndex != 0)) {
			// Prefer an already loaded sheet, then the language specific variant.
			String baseName = name;
			// Swaps the extension for the language suffix plus ".bin", e.g. "hero.bin" with suffix
			// S becomes "heroS.bin".
			name = baseName.replace(".bin", GameConfig.langSuffixes[GameConfig.langIndex] + ".bin");
			int index = AnimationPlayer.loadedNames.indexOf(baseName);
			if(index != -1) {
				SpriteSheet sheet = AnimationPlayer.loadedSets.elementAt(index);
				int count = AnimationPlayer.refCounts.elementAt(index).intValue();
				AnimationPlayer.refCounts.setElementAt(new Integer(count + 1), index);
				this.animationSet = sheet;
			}
			else {
				index = AnimationPlayer.loadedNames.indexOf(name);
				if(index != -1) {
					SpriteSheet sheet = AnimationPlayer.loadedSets.elementAt(index);
					int count = AnimationPlayer.refCounts.elementAt(index).intValue();
					AnimationPlayer.refCounts.setElementAt(new Integer(count + 1), index);
					this.animationSet = sheet;
				}
				else {
					// A new sheet is cached under the variant name only when that asset exists;
					// otherwise it is cached under the base name.
					if(AssetLocator.exists(name)) {
						baseName = name;
					}

					this.animationSet = new SpriteSheet(baseName, hasTransforms, looping);
					AnimationPlayer.loadedNames.addElement(baseName);
					AnimationPlayer.loadedSets.addElement(this.animationSet);
					AnimationPlayer.refCounts.addElement(new Integer(1));
				}
			}
		}
		else {
			int index = AnimationPlayer.loadedNames.indexOf(name);
			if(index != -1) {
				SpriteSheet sheet = AnimationPlayer.loadedSets.elementAt(index);
				int count = AnimationPlayer.refCounts.elementAt(index).intValue();
				AnimationPlayer.refCounts.setElementAt(new Integer(count + 1), index);
				this.animationSet = sheet;
			}
			else {
				this.animationSet = new SpriteSheet(name, hasTransforms, looping);
				AnimationPlayer.loadedNames.addElement(name);
				AnimationPlayer.loadedSets.addElement(this.animationSet);
				AnimationPlayer.refCounts.addElement(new Integer(1));
			}
		}

		// Registers this player with the sheet; release and unregister remove it again.
		this.animationSet.addSlot(this);
		// The filter is set on the shared textures, so every player using this sheet is affected.
		if(GameState.smoothTextures) {
			int i;
			for(i = 0; i < this.animationSet.textures.length; ++i) {
				this.animationSet.textures[i].texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
		}
	}

	/**
	 * Release path used at finalization. The released flag lets the count drop at most once. The
	 * last reference removes the entry from all three vectors and clears the sheet. An unknown
	 * name only logs.
	 */
	private void unregister() {
		if(!this.released) {
			this.released = true;
			int index = AnimationPlayer.loadedNames.indexOf(this.animationSet.sourceName);
			if(index == -1) {
				Gdx.app.error("engine", "===================================error occurs when clear the Playerr[" + this.animationSet.sourceName + "]");
			}
			else {
				int count = AnimationPlayer.refCounts.elementAt(index).intValue();
				if(count > 1) {
					AnimationPlayer.refCounts.setElementAt(new Integer(count - 1), index);
				}
				else {
					AnimationPlayer.loadedNames.removeElementAt(index);
					AnimationPlayer.loadedSets.removeElementAt(index);
					this.animationSet.clear();
					AnimationPlayer.refCounts.removeElementAt(index);
				}

				this.animationSet.removeSlot(this);
			}
		}
	}

	public WeightedFrames getSequence(int index) {
		return this.animationSet.actions[index];
	}

	/**
	 * Never reports a hit, so touch input passes through this actor.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return null;
	}

	/**
	 * Gives up this player's share of the cached sheet, at most once. When the count was 1, the
	 * entry leaves all three vectors and the sheet is cleared.
	 */
	public void release() {
		if((!this.released) && (!AnimationPlayer.skipRelease)) {
			this.released = true;
			int index = AnimationPlayer.loadedNames.indexOf(this.animationSet.sourceName);
			if(index == -1) {
				Gdx.app.error("engine", "===================================error occurs when clear the Playerr[" + this.animationSet.sourceName + "]");
			}

			int count = AnimationPlayer.refCounts.elementAt(index).intValue();
			if(count > 1) {
				AnimationPlayer.refCounts.setElementAt(new Integer(count - 1), index);
			}
			else {
				AnimationPlayer.loadedNames.removeElementAt(index);
				AnimationPlayer.loadedSets.removeElementAt(index);
				this.animationSet.clear();
				AnimationPlayer.refCounts.removeElementAt(index);
			}

			this.animationSet.removeSlot(this);
		}
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * Animation speed as a factor of GameConfig.playerSpeed.
	 */
	public void setSpeed(float factor) {
		this.speed = (int) (GameConfig.playerSpeed * factor);
	}

	/**
	 * One animation tick. An out-of-range sequence only marks the player finished and stopped. A
	 * new index restarts at frame 0 with the given loops. A frame is held for about ceil(weight /
	 * speed) calls, e.g. weight 3 at speed 1 holds it three calls.
	 */
	public void play(int animation, int loops) {
		this.act(GameConfig.fadeSpeed);
		this.prevFinished = this.finished;
		this.prevStopped = this.stopped;
		this.prevLastFrame = this.lastFrame;
		this.prevAnimIndex = this.animIndex;
		this.prevElapsed = this.elapsed;
		this.prevFrameIndex = this.frameIndex;
		this.savedLoops = this.loopCount;
		// Cleared on every call, so finished is true only in the call where the last loop ended.
		this.finished = false;
		this.stopped = false;
		if(animation >= this.animationSet.actions.length) {
			this.finished = true;
			this.stopped = true;
		}
		else if(this.animationSet.actions[this.animIndex].frames.length <= this.frameIndex) {
			this.finished = true;
			this.stopped = true;
		}
		else {
			if(this.animIndex != animation) {
				this.animIndex = animation;
				this.frameIndex = 0;
				this.elapsed = 0;
				this.loopCount = loops;
			}

			// A spent count of 0 is rearmed, so calling play after finishing starts the loops
			// again.
			if(this.loopCount == 0) {
				this.loopCount = loops;
			}

			boolean ended = false;
			if(this.elapsed >= this.animationSet.actions[this.animIndex].weights[this.frameIndex]) {
				this.elapsed = 0;
				if(this.frameIndex < this.animationSet.actions[this.animIndex].frames.length - 1) {
					++this.frameIndex;
					this.lastFrame = false;
				}
				else {
					this.lastFrame = true;
					this.frameIndex = 0;
					// A negative count moves away from zero, so wrapping never sets finished.
					--this.loopCount;
					if(this.loopCount == 0) {
						this.finished = true;
						ended = true;
					}

					// Set on every wrap, not only on the final one.
					this.stopped = true;
				}
			}

			this.elapsed += this.speed;
			if(ended) {
				this.fireCallback();
			}
		}
	}

	public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
		int i;
		for(i = 0; i < this.animationSet.textures.length; ++i) {
			this.animationSet.textures[i].texture.setFilter(minFilter, magFilter);
		}
	}

	@Override
	public void render(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * Centres on the view with integer halving, e.g. a width of 801 gives x 400.
	 */
	public void draw(RenderBatch batch) {
		this.drawAt(batch, GameState.viewWidth / 2, GameState.viewHeight / 2);
	}

	public void drawAtPoint(RenderBatch batch, FrameBox point) {
		this.drawAt(batch, point.x, point.y);
	}

	public void drawAt(RenderBatch batch, float x, float y) {
		SpriteFrame frame = this.animationSet.actions[this.animIndex].frames[this.frameIndex];
		// SRC_ALPHA/ONE is additive blending, SRC_ALPHA/ONE_MINUS_SRC_ALPHA restores normal alpha blending.
		if(this.additiveBlend) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}

		frame.drawRotated(batch, x, y, this.angle, this.centerBase, this.scaleX, this.scaleY);
		if(this.additiveBlend) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	public void setCenterBase(boolean centerBase) {
		this.centerBase = centerBase;
	}

	public WeightedFrames getCurrentSequence() {
		return this.animationSet.actions[this.animIndex];
	}

	/**
	 * Indexes the sheet's whole frame list, not the current sequence.
	 */
	public SpriteFrame getFrame(int index) {
		return this.animationSet.frames[index];
	}

	@Override
	public void setScale(float scale) {
		this.scaleY = scale;
		this.scaleX = scale;
	}

	/**
	 * Unlike play, this resets the position even for the same index and notifies the listener,
	 * without advancing a frame.
	 */
	public void setAnimation(int animation, int loops) {
		this.animIndex = animation;
		this.loopCount = loops;
		this.frameIndex = 0;
		this.elapsed = 0;
		this.finished = false;
		this.stopped = false;
		this.listener.onAnimationChanged(animation);
	}

	public int getFrameCount() {
		return this.animationSet.actions[this.animIndex].frames.length;
	}

	public SpriteFrame getCurrentFrame() {
		return this.animationSet.actions[this.animIndex].frames[this.frameIndex];
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void fireCallback() {
		if(this.callback != null) {
			this.callback.release();
		}
	}

	/**
	 * Under skipRelease, release() is a no-op, so the reference is dropped here instead.
	 */
	@Override
	protected void finalize() throws Throwable {
		if(AnimationPlayer.skipRelease) {
			this.unregister();
		}

		super.finalize();
	}

	/**
	 * With the index unchanged, play keeps the frame position and loop count, so this advances one
	 * tick rather than rewinding.
	 */
	public void restart() {
		this.play(this.animIndex, this.loopCount);
	}

	public interface AnimationListener {
		void onAnimationChanged(int animation);
	}

}
