/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

/**
 * The device stand-in has two cameras, one on each side.
 */
public class CameraEnumerationAndroid {
    static final String BACK_FACING_DEVICE = "Camera 0, Facing back, Orientation 90";

    /**
     * Always this name; WebRTC asks the device.
     */
    public static String getNameOfFrontFacingDevice() {
        return "Camera 1, Facing front, Orientation 270";
    }
}
