/*
 * A single-method contract for objects that free their resources in release().
 */
package com.teltatia.sprite;

public interface Releasable {
	
	public void release();

}
