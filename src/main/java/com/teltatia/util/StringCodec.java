/*
 * Turns a string into the bytes of its Base64 text.
 */
package com.teltatia.util;

import com.badlogic.gdx.utils.Base64Coder;

public class StringCodec {
    /** Save data as Base64 text bytes. */
    public static byte[] encode(String s) {
        return Base64Coder.encodeString(s).getBytes();
    }
}
