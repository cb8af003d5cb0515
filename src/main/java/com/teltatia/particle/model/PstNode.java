/*
 * Base class that gives its subclasses a name for toString.
 */
package com.teltatia.particle.model;

public class PstNode {

	public String name = "PST-Node";

	@Override
	public String toString() {
		return name;
	}
}
