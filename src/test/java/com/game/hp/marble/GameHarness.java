/*
 * Starts one libGDX desktop application on a daemon thread and gives tests blocking helpers that
 * post work to its render thread, wait for frames and feed input to the active input processor.
 * boot waits on a latch released at the end of create; render counts frames and records the first
 * throwable so waiting helpers fail at once; a logger wrapper copies platform-bridge messages into
 * requests. boot must run first, since every other helper needs Gdx.app.
 */
package com.game.hp.marble;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Boots the game once per test JVM in the desktop host (a real LWJGL3 window, Xvfb in CI), as
 * DesktopLauncher does, and drives it the way the host does: input goes to the host's input
 * processor on the render thread, and the game's own state is read back there.
 */
public abstract class GameHarness {
	/** Every request the game made to its platform bridge, as "name[args]". */
	public static final List<String> requests = new ArrayList<>();
	/**
	 * Non-null once boot has run; later calls return straight away.
	 */
	static MarbleGame game;
	/**
	 * Volatile, so the test thread sees a throwable set on the host thread.
	 */
	static volatile Throwable failure;
	/**
	 * Written only by the render thread and read by the test thread, so a plain volatile counter
	 * is enough.
	 */
	static volatile long frame;

	static synchronized void boot() throws Exception {
		if (game != null)
			return;
		new File("potato/zuma0/zuma_game1").delete(); // each class starts as a fresh install
		CountDownLatch started = new CountDownLatch(1);
		// The Lwjgl3Application constructor runs the main loop and returns only on exit, so it
		// needs its own thread.
		Thread host = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			// Fixed at 480x800 and not resizable, so tap coordinates always land on the same
			// points.
			config.setWindowedMode(480, 800);
			config.setResizable(false);
			config.disableAudio(true);
			// init() comes from MarbleGame's constructor, before the host's logger exists.
			DesktopLauncher bridge = new DesktopLauncher() {
				@Override
				public void init() {
					synchronized (requests) { requests.add("init[]"); }
				}
			};
			game = new MarbleGame(bridge) {
				@Override
				public void create() {
					// Installed before super.create, so bridge messages sent during setup are
					// already captured.
					Gdx.app.setApplicationLogger(new Recorder(Gdx.app.getApplicationLogger()));
					super.create();
					// Released only after create returns, so boot returns once the game is set up.
					started.countDown();
				}

				@Override
				public void render() {
					try {
						super.render();
					} catch (Throwable t) {
						// Recorded for the waiting helpers, then rethrown so the application still
						// sees the error.
						failure = t;
						throw t;
					}
					// Counts only frames that rendered without throwing.
					frame++;
				}
			};
			try {
				new Lwjgl3Application(game, config);
			} catch (Throwable t) {
				failure = t;
				// Also releases the latch on a start failure, so boot does not sit out the full 60
				// seconds.
				started.countDown();
			}
		}, "gdx-host");
		// A daemon thread lets the JVM exit when the tests end, with the window still open.
		host.setDaemon(true);
		host.start();
		if (!started.await(60, TimeUnit.SECONDS) || failure != null)
			throw new AssertionError("game did not start", failure);
	}

	/** Runs on the render thread between frames and returns its result. */
	static <T> T onGame(Supplier<T> work) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		// postRunnable runs the work on the render thread before the next render call, so game
		// state is never touched mid-frame.
		Gdx.app.postRunnable(() -> {
			try {
				result.set(work.get());
			} catch (Throwable t) {
				error.set(t);
			}
			done.countDown();
		});
		try {
			// The cause attached is any render failure, which explains most stalls.
			if (!done.await(30, TimeUnit.SECONDS))
				throw new AssertionError("render thread stalled", failure);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// An exception in the work is rethrown on the test thread, wrapped in an AssertionError.
		if (error.get() != null)
			throw new AssertionError(error.get());
		return result.get();
	}

	static void run(Runnable work) {
		onGame(() -> { work.run(); return null; });
	}

	/** Lets the game draw n more frames. */
	static void frames(int n) {
		// The wait counts from the frame current now, spins with yield, checks for a render
		// failure on every pass and gives up after 60 seconds.
		long end = frame + n;
		long limit = System.currentTimeMillis() + 60000;
		while (frame < end) {
			if (failure != null)
				throw new AssertionError("game failed", failure);
			if (System.currentTimeMillis() > limit)
				throw new AssertionError("frames stalled");
			Thread.yield();
		}
	}

	/** Frames until the condition holds on the render thread; fails after max frames. */
	static void until(int max, Supplier<Boolean> condition) {
		// The condition is checked before each wait, so one that already holds costs no frames;
		// max 0 always fails.
		for (int i = 0; i < max; i++) {
			if (onGame(condition))
				return;
			frames(1);
		}
		throw new AssertionError("condition not reached in " + max + " frames");
	}

	static void touchDown(int x, int y) {
		// Events go through onGame so they reach the processor on the render thread between
		// frames, as real input does; pointer 0 and button 0 throughout.
		run(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
	}

	static void touchUp(int x, int y) {
		run(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
	}

	static void drag(int x, int y) {
		run(() -> Gdx.input.getInputProcessor().touchDragged(x, y, 0));
	}

	/** A tap as a player makes it: press, a few frames, release. */
	static void tap(int x, int y) {
		// Frames between press and release let the game see the press in at least one update.
		touchDown(x, y);
		frames(2);
		touchUp(x, y);
		frames(2);
	}

	/**
	 * Press and release each get a frame, like a real key stroke.
	 */
	static void key(int keycode) {
		run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
		frames(1);
		run(() -> Gdx.input.getInputProcessor().keyUp(keycode));
		frames(1);
	}

	static boolean requested(String name) {
		synchronized (requests) {
			// A prefix match: "buy[2]" matches only that argument, "showEnterShopDialog" any.
			// Nothing here clears requests, so a match can come from an earlier test.
			return requests.stream().anyMatch(r -> r.startsWith(name));
		}
	}

	/**
	 * Messages tagged PlatformBridge are kept in requests and not passed on; everything else goes
	 * to the host's logger.
	 */
	static class Recorder implements ApplicationLogger {
		final ApplicationLogger next;

		Recorder(ApplicationLogger next) { this.next = next; }

		public void log(String tag, String message) {
			if (tag.equals("PlatformBridge"))
				synchronized (requests) { requests.add(message); }
			else
				next.log(tag, message);
		}
		public void log(String tag, String message, Throwable exception) { next.log(tag, message, exception); }
		public void error(String tag, String message) { next.error(tag, message); }
		public void error(String tag, String message, Throwable exception) { next.error(tag, message, exception); }
		public void debug(String tag, String message) { next.debug(tag, message); }
		public void debug(String tag, String message, Throwable exception) { next.debug(tag, message, exception); }
	}
}
