package com.teltatia.game2.storage;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Same format as DataStore, but in local storage and with its own fields. The parent's streams
 * stay null, so any method that touches them must be overridden here.
 */
public class LocalDataStore extends DataStore {
	private String folder;
	private String fileName;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;

	public LocalDataStore() {
		super();
	}

	public LocalDataStore(String folder, String fileName) {
		super();
		this.folder = folder;
		this.fileName = fileName;
		this.buffer = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.buffer);
	}

	@Override
	public void writeInt(int value) {
		try {
			this.output.writeInt(value);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeBoolean(boolean value) {
		try {
			this.output.writeBoolean(value);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean exists() {
		return Gdx.files.local(this.folder + this.fileName).exists();
	}

	/**
	 * Creates the local folder even when reading. Returns null if the read fails.
	 */
	@Override
	public byte[] read() {
		if(!Gdx.files.local(this.folder).exists()) {
			Gdx.files.local(this.folder).mkdirs();
		}

		byte[] data = null;
		try (DataInputStream stream = new DataInputStream(Gdx.files.local(this.folder + this.fileName).read())) {
			data = new byte[stream.available()];
			stream.readFully(data);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Writes the raw buffer with no encoding step and overwrites the file. The closed streams
	 * allow only one save. Errors are printed and logged.
	 */
	@Override
	public void save() {
		try {
			if(!Gdx.files.local(this.folder).exists()) {
				Gdx.files.local(this.folder).mkdirs();
			}

			this.output.flush();
			this.buffer.flush();
			byte[] bytes = this.buffer.toByteArray();
			try (DataOutputStream stream = new DataOutputStream(Gdx.files.local(this.folder + this.fileName).write(false))) {
				stream.write(bytes);
				stream.flush();
			}
			this.buffer.close();
			this.output.close();
			Gdx.app.debug("engine", "Database store to " + Gdx.files.local(this.folder + this.fileName).path() + " successful!");
		}
		catch(Exception e) {
			e.printStackTrace();
			Gdx.app.debug("engine", "Database store to " + Gdx.files.local(this.folder + this.fileName).path() + " failed!");
		}
	}
}
