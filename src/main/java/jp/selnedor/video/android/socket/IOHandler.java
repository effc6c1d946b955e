/*
 * Routes socket event names to Emitter.Listener objects, each of which unpacks the first argument
 * and forwards it to one FirewallListener. The constructor fills the public events map, keyed by
 * the string constants, so a caller can register each entry on a socket. The listener fields are
 * created before the constructor body runs, but they read firewallListener only when an event
 * arrives, and by then the constructor has assigned it.
 */
package jp.selnedor.video.android.socket;

import com.github.nkzawa.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IOHandler {

    /**
     * Wire event names, and a listener is found by this exact string. Several values differ from
     * the constant's name, e.g. on_receive_private_message is "received_pmessage" and
     * on_calling_error is "calling_error".
     */
    public static final String id = "id";
    public static final String on_newuser = "on_newuser";
    public static final String message_error = "message_error";
    public static final String on_getcurrentprofile = "on_getcurrentprofile";

    public static final String on_receive_private_message = "received_pmessage";
    public static final String on_seen_message = "on_seen_message";

    public static final String on_user_online = "on_user_online";
    public static final String on_user_leave = "on_user_leave";

    /**
     * The server's name for this event is "on_received_gmessage", not the constant's name.
     */
    public static final String on_receive_group_message = "on_received_gmessage";

    public static final String on_call_start = "on_call_start";
    public static final String on_call_cancel = "on_call_cancel";
    public static final String on_call_stopped = "on_call_stopped";

    public static final String on_response_calling = "on_response_calling";
    public static final String on_calling_error = "calling_error";

    /**
     * The group event names carry no "on_" prefix, unlike most of the constants above.
     */
    public static final String on_group_leave = "group_leave";
    public static final String on_group_closed = "group_closed";
    public static final String on_group_calling = "group_calling";


    /*** Store Events List | start ***/
    public final Map<String, Emitter.Listener> events = new HashMap<>(20);
    /**
     * Single destination for every mapped event. Only the id event forwards a String; every other
     * event forwards a JSONObject.
     */
    private FirewallListener firewallListener;

    public IOHandler(FirewallListener listener) {

        this.firewallListener = listener;

        events.clear();

        // Registers 17 event names. Each key is a distinct constant, so no entry overwrites
        // another, and the count stays under the initial capacity of 20.
        events.put(id, onID);
        events.put(on_newuser, on_newuser_listener);
        events.put(message_error, on_message_error_listener);
        // "on_getcurrentprofile" is routed to on_GetLastMessage, not to a method named after the
        // profile.
        events.put(on_getcurrentprofile, on_GetLastMessage_listener);

        events.put(on_receive_private_message, on_private_message_received);
        events.put(on_seen_message, on_seen_messageListener);
        events.put(on_user_online, on_userOnline_Listener);
        events.put(on_user_leave, on_user_Leave);

        events.put(on_receive_group_message, on_receive_group_messageListener);

        // Several FirewallListener methods get no entry here, such as onUserNotAnswer,
        // on_accepted_call_by_other and the media and stream callbacks. Peer drives some of these
        // directly.
        events.put(on_call_start, on_call_startListener);
        events.put(on_call_cancel, on_call_cancelListener);
        events.put(on_call_stopped, on_call_stoppedListener);

        events.put(on_response_calling, on_response_callingListener);
        events.put(on_calling_error, on_calling_errorListener);

        events.put(on_group_leave, on_group_leaveListener);
        events.put(on_group_closed, on_group_closedListener);
        events.put(on_group_calling, on_group_callingListener);

    }

    /*** Listeners | start ***/

    final Emitter.Listener onID = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // args[0] must be a String. Any other type throws ClassCastException, and an event
            // with no arguments throws ArrayIndexOutOfBoundsException.
            String client_id = (String) args[0]; // this client connection id
            firewallListener.on_receive_id(client_id);
        }
    };

    /**
     * on new User added
     */
    final Emitter.Listener on_newuser_listener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Like every JSON listener below, this casts args[0] to JSONObject, fails the same way
            // on another type or an empty argument list, and ignores any further arguments.
            JSONObject data = (JSONObject) args[0];
            firewallListener.on_Newuser(data);
        }
    };

    final Emitter.Listener on_message_error_listener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.on_message_error(data);
        }
    };

    final Emitter.Listener on_GetLastMessage_listener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.on_GetLastMessage(data);
        }
    };

    /**
     * on Private message got successfully
     */
    final Emitter.Listener on_private_message_received = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.onReceive_private_message(data);
        }
    };

    /**
     * on Message Seen
     */
    final Emitter.Listener on_seen_messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.on_seen_message(data);
        }
    };

    /**
     * on user status change = online
     */
    final Emitter.Listener on_userOnline_Listener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.on_user_online(data);
        }
    };

    /**
     * on user status change = leave
     */
    final Emitter.Listener on_user_Leave = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.on_user_leave(data);
        }
    };

    /**
     * On Group Message Received
     */
    final Emitter.Listener on_receive_group_messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.onReceive_group_message(data);
        }
    };

    /**
     * When call request start successfully
     */
    final Emitter.Listener on_call_startListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // The server's "on_call_start" reaches the listener as on_my_call_started, the
            // confirmation that this user's own call request began.
            firewallListener.on_my_call_started(data);
        }
    };

    /**
     * When cancel calling event called
     */
    final Emitter.Listener on_call_cancelListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // "on_call_cancel" maps to on_my_call_cancelled.
            firewallListener.on_my_call_cancelled(data);
        }
    };

    /**
     * stop calling event
     */
    final Emitter.Listener on_call_stoppedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // "on_call_stopped" maps to on_my_call_stopped.
            firewallListener.on_my_call_stopped(data);
        }
    };

    /**
     * when response calling event by another
     */
    final Emitter.Listener on_response_callingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // "on_response_calling" maps to on_response_call_by_other, the other side's reply to a
            // call.
            firewallListener.on_response_call_by_other(data);
        }
    };

    /**
     * when the called user has no connection
     */
    final Emitter.Listener on_calling_errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // "calling_error" goes to onCallingError, not to on_message_error, which serves
            // "message_error".
            firewallListener.onCallingError(data);
        }
    };

    /**
     * on group calling event
     */
    final Emitter.Listener on_group_callingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // "group_calling" goes to onGroupCalling; the two group events below go to
            // onGroupLeave and onGroupClosed.
            firewallListener.onGroupCalling(data);
        }
    };

    /**
     * on group leave event
     */
    final Emitter.Listener on_group_leaveListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.onGroupLeave(data);
        }
    };

    /**
     * on group closed event
     */
    final Emitter.Listener on_group_closedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            firewallListener.onGroupClosed(data);
        }
    };

}
