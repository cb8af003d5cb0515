/*
 * A rectangle with a layer number. copy() duplicates position, size and layer into a new instance,
 * and clone() returns that copy.
 */
package com.teltatia.sprite;

import com.teltatia.game2.shape.BoxBase;

public class FrameBox extends BoxBase {

	public int layer;

	public static final int colors[] = { 0xffffff00, 0xffff0000, 0xff0000ff, 0xff00ff00, 0xffffffff };

	public FrameBox() {
		super();
	}

	public FrameBox copy() {
		FrameBox n = new FrameBox();
		n.x = this.x;
		n.y = this.y;
		n.width = this.width;
		n.height = this.height;
		n.layer = this.layer;
		return n;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public String toString() {
		// The layer is left out of the text, so two boxes on different layers print the same.
		return "[" + x + "," + y + "," + width + "," + height + "]";
	}
}
