package com.esotericsoftware.spine.attachments;

/**
 * Empty subclass that adds nothing to Attachment's state or behavior.
 */
public class ParticlesAttachment extends Attachment {
}
