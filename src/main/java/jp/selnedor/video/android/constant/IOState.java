/*
 * Connection and call state names, held as upper-case string constants.
 */
package jp.selnedor.video.android.constant;

public class IOState {

	public static final String ACCEPTED = "ACCEPTED";

	public static final String CONNECTING = "CONNECTING";
	
	public static final String DISCONNECTED = "DISCONNECTED";

}
