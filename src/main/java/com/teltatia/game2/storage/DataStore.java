package com.teltatia.game2.storage;

import com.badlogic.gdx.Gdx;
import com.teltatia.util.StringCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Collects values in memory and writes them to external storage in one save. The no-argument
 * constructor leaves the streams null, so use the two-argument one before writing.
 */
public class DataStore {
	private boolean encodeOnSave;
	private String folder;
	private String fileName;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;

	public DataStore() {
		super();
	}

	public DataStore(String folder, String fileName) {
		super();
		this.folder = folder;
		this.fileName = fileName;
		this.buffer = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.buffer);
	}

	/**
	 * Four big-endian bytes. An IOException is only printed.
	 */
	public void writeInt(int value) {
		try {
			this.output.writeInt(value);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	public void writeBoolean(boolean value) {
		try {
			this.output.writeBoolean(value);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	public boolean exists() {
		return Gdx.files.external(this.folder + this.fileName).exists();
	}

	/**
	 * Creates the folder even when reading. Returns null if the read fails; the size comes from
	 * available().
	 */
	public byte[] read() {
		if(!Gdx.files.external(this.folder).exists()) {
			Gdx.files.external(this.folder).mkdirs();
		}

		byte[] data = null;
		try (DataInputStream stream = new DataInputStream(Gdx.files.external(this.folder + this.fileName).read())) {
			data = new byte[stream.available()];
			stream.readFully(data);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * The path is folder + fileName joined directly, so "save/" + "a.dat" needs the trailing
	 * separator. Overwrites the file and then closes the buffer streams, so one instance saves
	 * once. Failures are logged, not thrown.
	 */
	public void save() {
		try {
			if(!Gdx.files.external(this.folder).exists()) {
				Gdx.files.external(this.folder).mkdirs();
			}

			this.output.flush();
			this.buffer.flush();
			if(this.encodeOnSave) {
				byte[] encoded = StringCodec.encode(this.buffer.toString());
				this.output.write(encoded);
			}

			this.output.flush();
			this.buffer.flush();
			byte[] bytes = this.buffer.toByteArray();
			try (DataOutputStream stream = new DataOutputStream(Gdx.files.external(this.folder + this.fileName).write(false))) {
				stream.write(bytes);
				stream.flush();
			}
			this.buffer.close();
			this.output.close();
			Gdx.app.debug("engine", "Database store to " + Gdx.files.external(this.folder + this.fileName).path() + " successful!");
		}
		catch(Exception e) {
			e.printStackTrace();
			Gdx.app.debug("engine", "Database store to " + Gdx.files.external(this.folder + this.fileName).path() + " failed!");
		}
	}
}
