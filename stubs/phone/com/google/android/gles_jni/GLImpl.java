/*
 * Stand-in for the phone's GL driver: android-all's GLImpl loads natives that the host lacks.
 * EGL10's static fields make one; nothing is drawn through it.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
