/*
 * Attachment that holds only a name; copy builds a fresh instance with the same name.
 */
package com.esotericsoftware.spine.attachments;

public class ParticlesAttachment extends Attachment {
    public ParticlesAttachment(String name) { super(name); }
    public Attachment copy() { return new ParticlesAttachment(name); }
}
