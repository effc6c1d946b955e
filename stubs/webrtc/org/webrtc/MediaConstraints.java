/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();
}
