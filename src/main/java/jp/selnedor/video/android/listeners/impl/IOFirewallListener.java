/*
 * Receives socket and media events as a FirewallListener, checks them against the stored user, and
 * forwards the relevant ones. Most payloads are parsed by GsUtil into a BasicModel wrapping a
 * typed model (History, Pmsg, Gmsg, SeenMsg, Calling, Rcalling). The model is saved through
 * Usermanager, and the event is then filtered by this device's id or the user's id before an
 * IOListener callback fires. Stream events and re-registration go to the IORenderListener. The one
 * piece of mutable state is accepted_device_id: the setters write it, and a cancel or stop from
 * that device clears it. Most handlers are synchronized on this instance, so they run one at a
 * time.
 */
package jp.selnedor.video.android.listeners.impl;

import android.content.Context;
import android.util.Log;

import java.util.List;

import jp.selnedor.video.android.constant.IOConst;
import jp.selnedor.video.android.constant.Response;
import jp.selnedor.video.android.listeners.IOListener;
import jp.selnedor.video.android.listeners.IORenderListener;
import jp.selnedor.video.android.manager.Usermanager;
import jp.selnedor.video.android.models.BasicModel;
import jp.selnedor.video.android.models.Calling;
import jp.selnedor.video.android.models.DataModel;
import jp.selnedor.video.android.models.GResponsecalling;
import jp.selnedor.video.android.models.Gmsg;
import jp.selnedor.video.android.models.Grpaudio;
import jp.selnedor.video.android.models.History;
import jp.selnedor.video.android.models.IOUser;
import jp.selnedor.video.android.models.Pmsg;
import jp.selnedor.video.android.models.Profile;
import jp.selnedor.video.android.models.Rcalling;
import jp.selnedor.video.android.models.SeenMsg;
import jp.selnedor.video.android.socket.FirewallListener;
import jp.selnedor.video.android.socket.SMException;
import jp.selnedor.video.android.utils.GsUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

public class IOFirewallListener implements FirewallListener {

	private Context mContext;
	private IOListener ioListener;
	private IORenderListener renderListener;
	/**
	 * Device id of the peer whose call was accepted; null means none. It is compared with
	 * Calling.getFrom_identify() to decide current_peers.
	 */
	private String accepted_device_id = null;
	private static final String TAG = IOFirewallListener.class.getName();

	public IOFirewallListener(Context aContext, IOListener listener, IORenderListener renderListener) {
		this.mContext = aContext;
		this.ioListener = listener;
		this.renderListener = renderListener;
	}

	/**
	 * Looked up from Usermanager on every call, so handlers always see the current stored user. It
	 * can be null, which is what is_valid guards against.
	 */
	private IOUser user() {
		return Usermanager.instance(this.mContext).getUser(true);
	}

	private Usermanager uMgr() {
		return Usermanager.instance(this.mContext);
	}

	/**
	 * Parses the payload as an IOUser and saves it. No listener callback is raised.
	 */
	@Override
	public synchronized void on_Newuser(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_profile_information:" + data.toString());
		// Mapping data to basic model
		BasicModel d = GsUtil.parse(data, IOUser.class);
		d.save(this.uMgr(), this.user());

	}

	/**
	 * Saves the History model, but notifies the listener only when the event carries this device's
	 * id.
	 */
	@Override
	public synchronized void on_GetLastMessage(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_getCurrentprofile:" + data.toString());
		BasicModel d = GsUtil.parse(data, History.class);
		d.save(this.uMgr(), this.user());
		if (this.match_device(d)) {
			this.ioListener.onGetLastMessage(this.getData(data));
		}
	}

	public void setAccepted_device_id(String accepted_device_id) {
		this.accepted_device_id = accepted_device_id;
	}

	/**
	 * The payload's accepted_device_id is read into a local variable that shadows the field, so
	 * the field is left unchanged. A missing key throws JSONException, which is caught and
	 * printed, and no callback fires.
	 */
	@Override
	public void on_accepted_call_by_other(JSONObject data) {
		if (this.user() == null) {
			return;
		}
		try {
			String accepted_device_id = data.getString("accepted_device_id");
			if(accepted_device_id.equalsIgnoreCase(this.user().getDeviceId())){
				this.ioListener.onCallAcceptedByUser(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A status of "opened" raises onAudioGroupOpened before onUserJoinGroup. Any other status
	 * raises only onUserJoinGroup. An empty member list returns before either callback.
	 */
	@Override
	public void onGroupCalling(JSONObject data) {
		if (this.user() == null) {
			return;
		}

		Log.e(TAG, "onGroupCalling:" + data.toString());
		GResponsecalling gc = (GResponsecalling) GsUtil.parseToClazz(data, GResponsecalling.class);
		// User open new group audio.
		if (gc.getStatus().equalsIgnoreCase("opened")) {
			List<Grpaudio> members = gc.getData();
			if (members.isEmpty()) {
				return;
			}

			String dv_id = this.user().getDeviceId();
			for (Grpaudio grpaudio : members) {
				if (grpaudio.getDevice_id().equalsIgnoreCase(dv_id)) {
					break;
				}
			}

			this.ioListener.onAudioGroupOpened(gc.getGroup_id());
			this.ioListener.onUserJoinGroup(gc.getGroup_id(), gc.getData());
		} else {
			List<Grpaudio> members = gc.getData();
			if (members.isEmpty()) {
				return;
			}

			String dv_id = this.user().getDeviceId();
			for (Grpaudio grpaudio : members) {
				if (grpaudio.getDevice_id().equalsIgnoreCase(dv_id)) {
					break;
				}
			}

			this.ioListener.onUserJoinGroup(gc.getGroup_id(), gc.getData());
		}
	}

	/**
	 * Raises one onUserLeaveGroup for each member entry, so an empty list produces no callbacks.
	 */
	@Override
	public void onGroupLeave(JSONObject data) {
		if (this.user() == null) {
			return;
		}

		Log.e(TAG, "onGroupLeave:" + data.toString());
		GResponsecalling gc = (GResponsecalling) GsUtil.parseToClazz(data, GResponsecalling.class);
		for (Grpaudio grpaudio : gc.getData()) {
			this.ioListener.onUserLeaveGroup(gc.getGroup_id(), grpaudio.getStaff_id(), grpaudio.getDevice_id(), grpaudio.getTime());
		}
	}

	@Override
	public void onGroupClosed(JSONObject data) {
		if (this.user() == null) {
			return;
		}
		GResponsecalling gc = (GResponsecalling) GsUtil.parseToClazz(data, GResponsecalling.class);
		this.ioListener.onAudioGroupClosed(gc.getGroup_id());
	}

	/**
	 * Forwards the raw error with only the user check. Unlike onCallingError, it applies no device
	 * match.
	 */
	@Override
	public void onCallMediaError(JSONObject error) {
		if (this.user() == null) {
			return;
		}
		this.ioListener.onCallingError(error);
	}

	/**
	 * The message is saved before filtering. The content is rebuilt with baseContent(false) and
	 * re-serialized, so the listener gets the processed copy. It is forwarded when the device
	 * matches, or when the user is the author or the friend. Example: user id 7, author 3, friend
	 * 7 means it is forwarded; author 3, friend 5 means it is dropped.
	 */
	@Override
	public synchronized void onReceive_private_message(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "Receive_private_message:" + data.toString());
		// Decode message from server
		BasicModel d = GsUtil.parse(data, Pmsg.class);
		d.save(this.uMgr(), this.user());
		Pmsg p = (Pmsg) d.getData();
		p.baseContent(false);
		d.setData(p);
		JSONObject jd = GsUtil.toJson(d);
		if (this.match_device(d)) {
			this.ioListener.onReceive_private_message(this.getData(jd));
		} else {
			int id = this.user().getUserid();
			if (p.getAuthor_id() == id) {
				this.ioListener.onReceive_private_message(this.getData(jd));
			} else if (p.getFriend_id() == id) {
				this.ioListener.onReceive_private_message(this.getData(jd));
			}
		}
	}

	/**
	 * The message is saved even when is_same_group rejects it. Only accepted messages are encoded
	 * and forwarded.
	 */
	@Override
	public synchronized void onReceive_group_message(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}
		Log.e(TAG, "Receive_group_message:" + data.toString());
		// Decode message from server
		BasicModel d = GsUtil.parse(data, Gmsg.class);
		d.save(this.uMgr(), this.user());
		Gmsg g = (Gmsg) d.getData();

		// Verify for same group
		if (!g.is_same_group(this.user().getUserid())) {
			return;
		}

		// Parse data to json
		g.encodeContent(false);
		d.setData(g);
		JSONObject jd = GsUtil.toJson(d);
		this.ioListener.onReceive_group_message(this.getData(jd));
	}

	/**
	 * Uses the same device, author and other-party filter as private messages. It forwards the
	 * original payload's "data", not a re-serialized model.
	 */
	@Override
	public synchronized void on_seen_message(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_seen_message:" + data.toString());
		// Decode message from server
		BasicModel d = GsUtil.parse(data, SeenMsg.class);
		d.save(this.uMgr(), this.user());
		if (this.match_device(d)) {
			this.ioListener.on_seen_message(this.getData(data));
		} else {
			SeenMsg p = (SeenMsg) d.getData();
			int id = this.user().getUserid();
			if (p.getAuthor_id() == id) {
				this.ioListener.on_seen_message(this.getData(data));
			} else if (p.getOther_id() == id) {
				this.ioListener.on_seen_message(this.getData(data));
			}
		}
	}

	/**
	 * Forwarded without parsing or saving.
	 */
	@Override
	public synchronized void on_user_online(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_user_online:" + data.toString());
		this.ioListener.on_user_online(this.getData(data));
	}

	/**
	 * A leave is reported through on_user_online. A fresh BasicModel is set up for the current
	 * user under EV_CHECK_USER_ONLINE, wraps the parsed Profile, and is serialized so the listener
	 * receives the same shape as an online event.
	 */
	@Override
	public synchronized void on_user_leave(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}
		Log.e(TAG, "on_user_leave:" + data.toString());
		Profile d = (Profile) GsUtil.parseToClazz(data, Profile.class);
		BasicModel bm = BasicModel.instance();
		bm.setUp(this.user(), IOConst.EV_CHECK_USER_ONLINE);
		bm.setData(d);
		JSONObject jd = GsUtil.toJson(bm);
		this.ioListener.on_user_online(this.getData(jd));
	}

	/**
	 * Passed through with no user or payload check.
	 */
	@Override
	public void onUserNotAnswer(int user_id) {
		this.ioListener.onUserNotAnswer(user_id);
	}

	/**
	 * Events from this device are ignored after saving. Only a one-to-one call whose other_id is
	 * this user raises onInComingCall. Group calls raise nothing.
	 */
	@Override
	public synchronized void on_my_call_started(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_my_call_started:" + data.toString());
		BasicModel d = GsUtil.parse(data, Calling.class);
		d.save(this.uMgr(), this.user());
		if (this.match_device(d)) {
			return;
		}
		Calling cl = (Calling) d.getData();
		cl.encode(false);
		d.setData(cl);
		JSONObject jd = GsUtil.toJson(d);
		if (!cl.isGroup_calling()) {
			int id = this.user().getUserid();
			if (cl.getOther_id() == id) {
				this.ioListener.onInComingCall(this.getData(jd));
			}
		}
	}

	/**
	 * current_peers is true only when accepted_device_id equals the sender's from_identify,
	 * ignoring case. The field is then cleared, so a later cancel from the same device reports
	 * false. Example: field "A" and sender "a" give true and reset the field to null. A null field
	 * always gives false.
	 */
	@Override
	public synchronized void on_my_call_cancelled(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_my_call_cancelled:" + data.toString());
		BasicModel d = GsUtil.parse(data, Calling.class);
		d.save(this.uMgr(), this.user());
		if (this.match_device(d)) {
			return;
		}
		Calling cl = (Calling) d.getData();
		cl.encode(false);
		d.setData(cl);
		JSONObject jd = GsUtil.toJson(d);
		if (!cl.isGroup_calling()) {
			int id = this.user().getUserid();
			if (cl.getOther_id() == id) {
				JSONObject rdata = this.getData(jd);
				if (null == this.accepted_device_id) {
					this.ioListener.onReceiveCallCancel(rdata, false);
				} else if (this.accepted_device_id.equalsIgnoreCase(cl.getFrom_identify())) {
					this.ioListener.onReceiveCallCancel(rdata, true);
					this.accepted_device_id = null;
				} else {
					this.ioListener.onReceiveCallCancel(rdata, false);
				}
			}
		}
	}
	
	/**
	 * Writes the same field as setAccepted_device_id.
	 */
	@Override
	public void setAccepted_call_id(String call_id) {
		this.accepted_device_id = call_id;
	}

	/**
	 * Mirrors on_my_call_cancelled but raises onReceiveCallEnd, with the same current_peers rule
	 * and reset.
	 */
	@Override
	public synchronized void on_my_call_stopped(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_my_call_stopped:" + data.toString());
		BasicModel d = GsUtil.parse(data, Calling.class);
		d.save(this.uMgr(), this.user());
		if (this.match_device(d)) {
			return;
		}
		Calling cl = (Calling) d.getData();
		cl.encode(false);
		d.setData(cl);
		JSONObject jd = GsUtil.toJson(d);
		if (!cl.isGroup_calling()) {
			int id = this.user().getUserid();
			if (cl.getOther_id() == id) {
				JSONObject rdata = this.getData(jd);
				if (null == this.accepted_device_id) {
					this.ioListener.onReceiveCallEnd(rdata, false);
				} else if (this.accepted_device_id.equalsIgnoreCase(cl.getFrom_identify())) {
					this.ioListener.onReceiveCallEnd(rdata, true);
					this.accepted_device_id = null;
				} else {
					this.ioListener.onReceiveCallEnd(rdata, false);
				}
			}
		}
	}

	/**
	 * Ignores events from this device and group calls. For one-to-one calls, "denied" raises
	 * onCallRejectByUser and "stopped" raises onReceiveHangDownFromUser. Any other event name,
	 * including "accepted", raises nothing here.
	 */
	@Override
	public synchronized void on_response_call_by_other(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_response_call_by_other:" + data.toString());
		BasicModel d = GsUtil.parse(data, Rcalling.class);
		d.save(this.uMgr(), this.user());
		if (this.match_device(d)) {
			return;
		}
		Rcalling cl = (Rcalling) d.getData();
		if (!cl.isGroup_call()) {
			String action = cl.getEvent_name();
			if (action.equalsIgnoreCase(Response.ACCEPTED)) {
				// Accepted calls are handled by on_accepted_call_by_other
			} else if (action.equalsIgnoreCase(Response.DENIED)) {
				this.ioListener.onCallRejectByUser(this.getData(data));
			} else if (action.equalsIgnoreCase(Response.STOPPED)) {
				this.ioListener.onReceiveHangDownFromUser(this.getData(data));
			}
		}
	}

	/**
	 * Returns the nested "data" object. When it is absent or not an object, it returns null, and
	 * callers hand that null to the listener.
	 */
	private synchronized JSONObject getData(JSONObject js) {
		try {
			return js.getJSONObject("data");
		} catch (JSONException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * The new client id is stored on the user and saved to preferences before register_newuser is
	 * called. With no stored user, nothing is saved or registered.
	 */
	@Override
	public synchronized void on_receive_id(String id) {
		Log.e(TAG, "on_receive_id: " + id);
		// re-save client id; without a stored user there is nobody to save it for
		IOUser user = this.user();
		if (user == null) {
			return;
		}
		user.setClient_id(id);

		// re-save user
		Usermanager.instance(this.mContext).saveUserPref(user);

		// register new user
		this.renderListener.register_newuser();
	}

	/**
	 * save returns a device-match level. Below BasicModel.SAME_DEVICE, the error is dropped.
	 * Otherwise the client re-registers and regenerates authorization. It copies the original
	 * payload with its "auth" replaced by the new value and resends it under the original event
	 * name. The copy leaves the incoming object unchanged.
	 */
	@Override
	public synchronized void on_message_error(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "on_message_error:" + data.toString());
		BasicModel d = GsUtil.parse(data, DataModel.class);

		// Returns early unless save finds the same device; only then it re-registers and resends.
		int same = d.save(this.uMgr(), this.user());
		if (same < BasicModel.SAME_DEVICE) {
			return;
		}
		// register new user again
		this.renderListener.register_newuser();

		// push event again
		String event = d.getEvent();
		d.generate_authorized();
		try {
			String auth = d.getAuth();
			// Building from the string yields an independent JSONObject, so the edit below touches
			// only the resent payload.
			JSONObject nd = new JSONObject(data.toString());
			nd.remove("auth");
			nd.put("auth", auth);

			Log.e(TAG, "on_message_errorResend=>" + event);
			// Will resend data
			this.renderListener.sendData(event, nd);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forwards the whole payload, not just its "data", and only when the event carries this
	 * device's id.
	 */
	@Override
	public synchronized void onCallingError(JSONObject data) {
		if (!this.is_valid(data)) {
			return;
		}

		Log.e(TAG, "onCallingError:" + data.toString());
		BasicModel d = GsUtil.parse(data, DataModel.class);
		if (this.match_device(d)) {
			this.ioListener.onCallingError(data);
		}
	}

	/**
	 * The media hooks below forward straight to IOListener, with no user or payload check.
	 */
	@Override
	public void onMediaOpened(boolean isGroup) {
		this.ioListener.onMediaOpened(isGroup);
	}

	@Override
	public void onMediaFailure(SMException ex) {
		this.ioListener.onMediaFailure(ex);
	}

	@Override
	public void onMediaSuccess(JSONObject success) {
		this.ioListener.onMediaSuccess(success);
	}

	@Override
	public void onMediaDisconnected() {
		this.ioListener.onMediaDisconnected();
	}

	@Override
	public void onMediaStatusChanged(String status) {
		this.ioListener.onMediaStatusChanged(status);
	}

	@Override
	public void onMediaStopped() {
		this.ioListener.onMediaStopped();
	}

	/**
	 * The stream hooks below forward straight to IORenderListener. Stream points are counted from
	 * 1.
	 */
	@Override
	public void onRemoveRemoteStream(int point) {
		this.renderListener.onRemoveRemoteStream(point);
	}

	@Override
	public void onAddRemoteStream(MediaStream stream, int point) {
		this.renderListener.onAddRemoteStream(stream, point);
	}

	@Override
	public void on_local_stream(MediaStream stream) {
		this.renderListener.on_local_stream(stream);
	}

	/**
	 * Returns false for a null payload or when no user is stored. Handlers then return with no
	 * save and no callback.
	 */
	private synchronized boolean is_valid(JSONObject data) {
		if (null == data) {
			return false;
		}

		if (null == this.user()) {
			return false;
		}
		return true;
	}

	/**
	 * Compares this device's id with the model's, ignoring case. It dereferences user(), so
	 * callers run it only after is_valid has passed.
	 */
	private synchronized boolean match_device(BasicModel m) {
		return this.user().getDeviceId().equalsIgnoreCase(m.getDevice_id());
	}

}
