package com.teltatia.game2.storage;

import com.teltatia.game2.GameScreen;

import java.util.Vector;

/**
 * Pairs an initially empty, untyped entry list with the screen that owns it.
 */
public class EntryRegistry {
	public Vector entries;
	public GameScreen owner;

	public EntryRegistry(GameScreen owner) {
		super();
		this.entries = new Vector();
		this.owner = owner;
	}
}
