/*
 * Event names shared by the socket layer. IOFirewallListener uses EV_CHECK_USER_ONLINE to tag the
 * online-status model it builds when a user leaves. The other names label the chat, call and group
 * events.
 */
package jp.selnedor.video.android.constant;

public class IOConst {

	public static final String EV_GET_PROFILE = "getcurrentprofile";

	public static final String EV_NEWUSER = "newuser";

	public static final String EV_CHAT = "chat";

	public static final String EV_GROUP_CHAT = "groupchat";

	public static final String EV_CHECK_USER_ONLINE = "check_online";

	public static final String EV_SEEN_MESSAGE = "seen_message";

	public static final String EV_START_CALL = "call_start";

	public static final String EV_CANCEL_CALL = "call_cancel";

	public static final String EV_STOP_CALL = "call_stopped";
	
	public static final String EV_RESPONSE_CALLING = "response_calling";
	
	public static final String EV_GROUP_JOIN = "group_join";
}
