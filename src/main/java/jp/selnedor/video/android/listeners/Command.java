/*
 * A single-method handler that takes an event name and its JSON payload.
 */
package jp.selnedor.video.android.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public interface Command {
	void execute(String event_name, JSONObject data) throws JSONException;
}
