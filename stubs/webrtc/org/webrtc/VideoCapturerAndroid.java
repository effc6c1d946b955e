/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

/**
 * The camera stand-in: it only knows which of the two cameras it captures from.
 */
public class VideoCapturerAndroid extends VideoCapturer {

    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private String deviceName;

    private VideoCapturerAndroid(String deviceName) {
        this.deviceName = deviceName;
    }

    public static VideoCapturerAndroid create(String deviceName, CameraEventsHandler eventsHandler) {
        return new VideoCapturerAndroid(deviceName);
    }

    /**
     * Switches at once and never calls onCameraSwitchError, unlike WebRTC, which switches on its
     * camera thread.
     */
    public synchronized void switchCamera(CameraSwitchHandler switchHandler) {
        String front = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
        boolean toFront = !front.equals(deviceName);
        deviceName = toFront ? front : CameraEnumerationAndroid.BACK_FACING_DEVICE;
        if (switchHandler != null) {
            switchHandler.onCameraSwitchDone(toFront);
        }
    }
}
