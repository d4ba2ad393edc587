/*
 * Empty marker class; it carries no data, only its type.
 */
package com.miritix.camera.android.misc;

public class PhotoDeletedEvent {
}
