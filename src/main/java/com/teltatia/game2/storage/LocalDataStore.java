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
	private String folder2;
	private String fileName2;
	private ByteArrayOutputStream buffer2;
	private DataOutputStream output2;

	public LocalDataStore() {
		super();
	}

	public LocalDataStore(String folder, String fileName) {
		super();
		this.folder2 = folder;
		this.fileName2 = fileName;
		this.buffer2 = new ByteArrayOutputStream();
		this.output2 = new DataOutputStream(this.buffer2);
	}

	@Override
	public void writeInt(int value) {
		try {
			this.output2.writeInt(value);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeBoolean(boolean value) {
		try {
			this.output2.writeBoolean(value);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean exists2() {
		return Gdx.files.local(this.folder2 + this.fileName2).exists();
	}

	/**
	 * Creates the local folder even when reading. Returns null if the read fails.
	 */
	@Override
	public byte[] read2() {
		if(!Gdx.files.local(this.folder2).exists()) {
			Gdx.files.local(this.folder2).mkdirs();
		}

		byte[] data = ((byte[])null);
		try (DataInputStream stream = new DataInputStream(Gdx.files.local(this.folder2 + this.fileName2).read())) {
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
			if(!Gdx.files.local(this.folder2).exists()) {
				Gdx.files.local(this.folder2).mkdirs();
			}

			this.output2.flush();
			this.buffer2.flush();
			byte[] bytes = this.buffer2.toByteArray();
			try (DataOutputStream stream = new DataOutputStream(Gdx.files.local(this.folder2 + this.fileName2).write(false))) {
				stream.write(bytes);
				stream.flush();
			}
			this.buffer2.close();
			this.output2.close();
			Gdx.app.debug("engine", "Database store to " + Gdx.files.local(this.folder2 + this.fileName2).path() + " successful!");
		}
		catch(Exception e) {
			e.printStackTrace();
			Gdx.app.debug("engine", "Database store to " + Gdx.files.local(this.folder2 + this.fileName2).path() + " failed!");
		}
	}
}
