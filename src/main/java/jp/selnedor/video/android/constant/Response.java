/*
 * Call-response event names that IOFirewallListener compares case-insensitively against an
 * Rcalling event name, plus a broadcast action string.
 */
package jp.selnedor.video.android.constant;

public class Response {

	public static final String ACCEPTED = "accepted";

	public static final String DENIED = "denied";

	public static final String STOPPED = "stopped";

	public static final String CHAT_ACTION = "jp.selnedor.video.android.receiver.IOReceiver.broadcast";
}
