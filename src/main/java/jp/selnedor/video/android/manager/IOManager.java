/*
 * Central signalling and video-call manager: one process-wide instance owns the WebRtcClient, the
 * firewall listener that receives its events, the cached IOUser and the surface renderers. Each
 * outgoing action (chat, group chat, seen, online check, call start, end, cancel or response,
 * group join) builds a model, wraps it with BasicModel.setUp(user, event), converts it with
 * GsUtil.toJson and emits it under that same event. Stream callbacks come back through the
 * IORenderListener methods, which attach tracks to the renderers and resize the local preview. The
 * full instance(...) must run before the one-argument instance or is_live report anything.
 */
package jp.selnedor.video.android.manager;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import jp.selnedor.video.android.constant.IOConst;
import jp.selnedor.video.android.constant.Response;
import jp.selnedor.video.android.listeners.IOListener;
import jp.selnedor.video.android.listeners.IORenderListener;
import jp.selnedor.video.android.listeners.impl.IOFirewallListener;
import jp.selnedor.video.android.models.BasicModel;
import jp.selnedor.video.android.models.Calling;
import jp.selnedor.video.android.models.Gmsg;
import jp.selnedor.video.android.models.Grpcalling;
import jp.selnedor.video.android.models.IOUser;
import jp.selnedor.video.android.models.Pmsg;
import jp.selnedor.video.android.models.Profile;
import jp.selnedor.video.android.models.Rcalling;
import jp.selnedor.video.android.models.SeenMsg;
import jp.selnedor.video.android.socket.PeerConnectionParameters;
import jp.selnedor.video.android.socket.WebRtcClient;
import jp.selnedor.video.android.utils.DvUtil;
import jp.selnedor.video.android.utils.GsUtil;

import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoTrack;

@SuppressWarnings("deprecation")
public class IOManager implements IORenderListener {
    private static final String TAG = IOManager.class.getName();
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String AUDIO_CODEC_OPUS = "opus";
    /**
     * Renderer geometry in VideoRendererGui percentages of the surface: the local preview fills it
     * while connecting and becomes a 25 by 25 box at 1,1 once remote video arrives, while the
     * remote view uses the full surface.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 1;
    private static final int LOCAL_Y_CONNECTED = 1;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * Created in addRenderVideo; the constructor without a surface leaves them null.
     */
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private WebRtcClient mClient;
    private IOFirewallListener mFirewallListener;
    private Context mContext;
    private String mHostURL;
    private IOUser user;
    private GLSurfaceView vsv;
    /**
     * Set only by the seven-argument instance method and cleared by signout.
     */
    private static IOManager instance = null;

    /**
     * Returns null until the full instance(...) has created the manager; otherwise it only swaps
     * in the given context, which ctx() turns into its application context.
     */
    public static synchronized IOManager instance(Context context) {
        if (instance == null) {
            return null;
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * Creates the manager on the first call only; later calls ignore the surface, listener and
     * identity arguments and just update the context and host URL.
     */
    public static synchronized IOManager instance(Context context, GLSurfaceView _vsv, IOListener creator, int staff_id, String host_url, String username, String email) {
        if (instance == null) {
            instance = new IOManager(context, _vsv, creator, staff_id, host_url, username, email);
        }

        instance.mContext = context;
        instance.mHostURL = host_url;
        return instance;
    }

    private synchronized Context ctx() {
        return mContext.getApplicationContext();
    }

    /**
     * Utils.
     */
    public static synchronized boolean is_live() {
        // True only while the manager exists, has a host URL and still holds a client; sign_out
        // sets the client to null.
        return instance != null && instance.mHostURL != null && instance.mClient != null;
    }

    public static synchronized void auto_connected() {
        if (instance != null) {
            instance.connectSocket();
        }
    }

    /**
     * Ends the session and clears the singleton, so instance(Context) returns null until the full
     * instance method runs again.
     */
    public static synchronized void signout() {
        if (instance != null) {
            instance.sign_out();
            instance = null;
        }
    }

    public String identifyId() {
        return user().getDeviceId();
    }

    /**
     * Order matters: init creates mClient, which addRenderVideo configures before connect is
     * called.
     */
    public IOManager(Context context, GLSurfaceView _vsv, IOListener creator, int staff_id, String host_url, String username, String email) {
        init(context, creator, staff_id, host_url, username, email);
        addRenderVideo(_vsv,context);
        mClient.connect();
    }

    public IOManager(Context context, IOListener creator, int staff_id, String host_url, String username, String email) {
        init(context, creator, staff_id, host_url, username, email);
        mClient.connect();
    }

    /**
     * Merges the given identity into any stored user, saves it, then builds the listener and
     * client. The listener receives this manager as its render listener, so stream events return
     * here. The client has to exist before register_newuser emits, and each construction restarts
     * the background chat alarm.
     */
    private void init(Context context, IOListener creator, int staff_id, String host_url, String username, String email) {
        mContext = context;
        mHostURL = host_url;
        Log.e("Init", mHostURL);

        user = Usermanager.instance(ctx()).getUser(true);
        if (user == null) {
            user = new IOUser();
        }
        user.setUserid(staff_id);
        user.setEmail(email);
        user.setUsername(username);
        user.setDeviceId(DvUtil.identifyId(ctx(),staff_id));

        Usermanager.instance(ctx()).saveUserPref(user);
        // Reloaded so the field holds what preferences actually stored; a staff_id of 0 or less
        // reads back as null.
        this.user = Usermanager.instance(ctx()).getUser(true);

        mFirewallListener = new IOFirewallListener(mContext, creator, this);
        mClient = new WebRtcClient(mFirewallListener, mHostURL);

        register_newuser();
        BgManager.start_chat_background(ctx());

    }

    /**
     * The video size given to the client is the display size in pixels, e.g. a 1080 by 1920 screen
     * gives 1080 and 1920. Both renderers start full-surface; the stream callbacks resize the
     * local one later.
     */
    public void addRenderVideo(GLSurfaceView _vsv, Context context) {
        mContext = context;
        vsv = _vsv;
        vsv.destroyDrawingCache();

        WindowManager wm = (WindowManager) ctx().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int videoWidth = displaySize.x;
        int videoHeight = displaySize.y;

        remoteRender = VideoRendererGui.create(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        localRender = VideoRendererGui.create(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, false);

        @SuppressWarnings("deprecation") PeerConnectionParameters params = new PeerConnectionParameters(
                true, false, videoWidth, videoHeight, 32, 28,
                1, VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);
        mClient.add_PeerConnectionParameters(mContext, params);
    }

    /**
     * The instance call leaves the Usermanager singleton bound to the application context before
     * signout clears the stored preferences and drops it; the client is then destroyed and
     * released.
     */
    public synchronized void sign_out() {
        Usermanager.instance(ctx());
        Usermanager.signout(mContext);

        if (mClient != null) {
            mClient.onDestroy();
            mClient = null;
        }
    }

    /**
     * Does nothing when there is no user or when staff_id is the sender's own id.
     */
    public synchronized void send_private_message(String username, String uniqueMsgId, String content, int staff_id, String type) {
        if (user() == null) {
            return;
        }
        if (user().getUserid() == staff_id) {
            return;
        }
        Pmsg data = new Pmsg();

        data.setAuthor_id(user.getUserid());
        data.setAuthor_name(username);
        data.setFriend_id(staff_id);
        data.setContent(content);
        // The timestamp is epoch milliseconds as a string.
        data.setCreated(System.currentTimeMillis() + "");
        data.setUniqueId(uniqueMsgId);
        data.setType(type);
        data.baseContent(true);


        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_CHAT);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_CHAT, details);
    }

    public synchronized void send_group_message(String username, String uniqueMsgId, String content, int groupId,
                                                String type, List<Integer> friend_ids) {

        // Friend ids are joined with a trailing ';', e.g. [3, 7] becomes "3;7;"; null or an empty
        // list gives "".
        StringBuffer ids = new StringBuffer();
        if (friend_ids != null) {
            for (int staff_id : friend_ids) {
                ids.append(staff_id);
                ids.append(";");
            }
        }

        Gmsg data = new Gmsg();
        data.setFriend_ids(ids.toString());
        data.setAuthor_id(user.getUserid());
        data.setGroup_id(groupId);
        data.setContent(content);
        data.setCreated(System.currentTimeMillis() + "");
        data.setUniqueId(uniqueMsgId);
        data.setType(type);
        data.setAuthor_name(username);
        data.encodeContent(true);

        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_GROUP_CHAT);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_GROUP_CHAT, details);

    }

    /**
     * Sends a copy of the cached user's fields under EV_GET_PROFILE; unlike register_newuser it
     * keeps the cached user.
     */
    public synchronized void get_last_message() {

        IOUser data = new IOUser();
        data.setDeviceId(user().getDeviceId());
        data.setEmail(user().getEmail());
        data.setUserid(user().getUserid());
        data.setUsername(user().getUsername());
        data.setClient_id(user().getClient_id());
        data.setCalling(user().isCalling());
        data.baseContent(true);


        BasicModel msg = BasicModel.instance();
        msg.setUp(user(), IOConst.EV_GET_PROFILE);
        msg.setData(data);

        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_GET_PROFILE, details);
    }

    public synchronized void check_user_online(int staff_id) {
        // Asks about staff_id by sending a Profile for that id with status "off".
        Profile data = new Profile();
        data.setUser_id(staff_id);
        data.setStatus("off");

        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_CHECK_USER_ONLINE);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_CHECK_USER_ONLINE, details);

    }

    /**
     * author_id is the other party whose messages were read, and other_id is the current user.
     */
    public synchronized void confirm_read_message(int author_id, boolean is_private_message) {
        SeenMsg data = new SeenMsg();
        data.setBookmarked(0);
        data.setAuthor_id(author_id);
        data.setOther_id(user.getUserid());
        data.setPrivate_message(is_private_message);

        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_SEEN_MESSAGE);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_SEEN_MESSAGE, details);
    }

    /**
     * Ignores calls to oneself. After announcing the call it hides the surface, clears any
     * accepted call id and starts the local camera for other_id.
     */
    public synchronized void send_calling(String username, boolean open_camera, int other_id) {
        if (user().getUserid() == other_id) {
            return;
        }
        boolean is_group_call = false;
        Calling data = new Calling();
        data.setAuthor_id(user().getUserid());
        data.setGroup_calling(is_group_call);
        data.setEvent_name("calling");
        data.setFrom_identify(identifyId());
        data.setOther_id(other_id);
        data.setOpen_camera(open_camera);
        data.setAuthor_name(username);
        data.encode(true);

        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_START_CALL);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_START_CALL, details);
        // Hidden here; on_local_stream shows it again 400 ms after the local stream arrives.
        clearSurface();
        mFirewallListener.setAccepted_call_id(null);

        //start call
        mClient.startLocalCamera(other_id, false, open_camera);
    }

    /**
     * The pending callback is removed first so an earlier scheduled show cannot make the surface
     * visible after it has been hidden.
     */
    private synchronized void clearSurface() {
        handler.removeCallbacks(callBack);
        vsv.destroyDrawingCache();
        vsv.setVisibility(View.INVISIBLE);
    }

    /**
     * end_calling and cancel_calling differ only in the event name and event constant; both
     * release the local camera after emitting.
     */
    public synchronized void end_calling(String username, boolean open_camera, int other_id, boolean is_group_call) {
        if (user().getUserid() == other_id) {
            return;
        }
        Calling data = new Calling();
        data.setAuthor_id(user().getUserid());
        data.setGroup_calling(is_group_call);
        data.setEvent_name("end");
        data.setOther_id(other_id);
        data.setOpen_camera(open_camera);
        data.setFrom_identify(identifyId());
        data.setAuthor_name(username);
        data.encode(true);

        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_STOP_CALL);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_STOP_CALL, details);

        stop_camera();
    }

    public synchronized void cancel_calling(String username, boolean open_camera, int other_id, boolean is_group_call) {
        if (user().getUserid() == other_id) {
            return;
        }
        Calling data = new Calling();
        data.setAuthor_id(user().getUserid());
        data.setGroup_calling(is_group_call);
        data.setEvent_name("cancel");
        data.setOther_id(other_id);
        data.setOpen_camera(open_camera);
        data.setFrom_identify(identifyId());
        data.setAuthor_name(username);
        data.encode(true);

        BasicModel msg = BasicModel.instance();
        msg.setUp(user, IOConst.EV_CANCEL_CALL);
        msg.setData(data);
        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_CANCEL_CALL, details);

        stop_camera();
    }

    /**
     * Answers an incoming call described by jsonObject. The caller becomes the target of the
     * reply: its from_identify becomes f_identify_id and its author_id becomes to_author_id, while
     * this device and user fill the other side.
     */
    public synchronized void response_calling(JSONObject jsonObject, String eventName) {
        Log.d("TAG", identifyId());
        Calling calling = (Calling) GsUtil.parseToClazz(jsonObject, Calling.class);

        String to_identify = calling.getFrom_identify();
        int to_id = calling.getAuthor_id();
        int from_id = user().getUserid();

        Rcalling msg = new Rcalling();
        msg.setT_identify_id(identifyId());
        msg.setF_identify_id(to_identify);
        msg.setGroup_call(calling.isGroup_calling());
        msg.setTo_author_id(to_id);
        msg.setFrom_staff_id(from_id);
        msg.setEvent_name(eventName);
        msg.setOpen_camera(calling.isOpen_camera());

        // Accepting records the caller's identify id and hands the reply to the client instead of
        // emitting it here; any other event name releases the camera and emits
        // EV_RESPONSE_CALLING.
        if (eventName.equalsIgnoreCase(Response.ACCEPTED)) {
            clearSurface();
            mFirewallListener.setAccepted_call_id(to_identify);
            mClient.acceptUserCalling(msg);
        } else {
            stop_camera();

            BasicModel basicMessage = BasicModel.instance();
            basicMessage.setUp(user, IOConst.EV_RESPONSE_CALLING);
            basicMessage.setData(msg);
            JSONObject details = GsUtil.toJson(basicMessage);
            mClient.emitObjectMessage(IOConst.EV_RESPONSE_CALLING, details);
        }
    }

    /**
     * Disconnects the peer connection first, then releases the local camera through stop_camera.
     */
    public void stopCallFromUser() {
        mClient.disconnectUserCalling();
        stop_camera();
    }

    @Override
    public synchronized void sendData(String eventName, JSONObject msgs) {
        mClient.emitObjectMessage(eventName, msgs);
    }

    /**
     * Reconnects only when a user exists and the client is present but disconnected; reached
     * through auto_connected.
     */
    private void connectSocket() {
        if (user() == null) {
            return;
        }
        if (mClient != null && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    public synchronized void joinGroup(String name, int group_id) {
        if (user() == null) {
            return;
        }
        Grpcalling data = new Grpcalling();
        data.setGroup_id(group_id);
        data.setStaff_id(user().getUserid());
        data.setDevice_id(identifyId());
        data.setName(name);
        data.encode();


        BasicModel basicMessage = BasicModel.instance();
        basicMessage.setUp(user, IOConst.EV_GROUP_JOIN);
        basicMessage.setData(data);

        JSONObject details = GsUtil.toJson(basicMessage);
        mClient.emitObjectMessage(IOConst.EV_GROUP_JOIN, details);
    }

    /**
     * Requires a user, then delegates leaving to the client.
     */
    public synchronized void leaveGroup(int group_id) {
        if (user() == null) {
            return;
        }
        mClient.leaveGroup();
    }


    @Override
    public void joinGroupMedia(int groupId) {
        mClient.startLocalCamera(groupId, true, false);
    }

    /**
     * Shared teardown for ending, cancelling, refusing and stopping calls: clears the accepted
     * call id, then disconnects the local camera.
     */
    public synchronized void stop_camera() {
        mFirewallListener.setAccepted_call_id(null);
        mClient.disconnectLocalCamera();
    }

    /**
     * Lazily reloads the user from preferences when the field is null; it still returns null when
     * nothing is stored.
     */
    private IOUser user() {
        if (user == null) {
            user = Usermanager.instance(mContext).getUser(true);
        }
        return user;
    }
    public synchronized void toggleSound() {
        mClient.toggleSound();
    }

    public synchronized void toggleVideo() {
        mClient.toggleVideo();
    }

    public synchronized void switchCamera() {
        mClient.switchCamera();
    }

    @Override
    public synchronized void register_newuser() {
        // The client id may have been stored anew, so the user is read again.
        user = null;
        // Builds a copy of the freshly read user and announces it under EV_NEWUSER.
        IOUser data = new IOUser();
        data.setDeviceId(user().getDeviceId());
        data.setEmail(user().getEmail());
        data.setUserid(user().getUserid());
        data.setUsername(user().getUsername());
        data.setClient_id(user().getClient_id());
        data.setCalling(user().isCalling());
        data.baseContent(true);

        BasicModel msg = BasicModel.instance();
        msg.setUp(user(), IOConst.EV_NEWUSER);
        msg.setData(data);

        JSONObject details = GsUtil.toJson(msg);
        mClient.emitObjectMessage(IOConst.EV_NEWUSER, details);

    }

    @Override
    public synchronized void onRemoveRemoteStream(int point) {
        Log.e(TAG, "onRemoveRemoteStream======" + user().getUserid());
        VideoRendererGui.update(localRender,
                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING,
                LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING,
                scalingType, false);
    }

    @Override
    public synchronized void onAddRemoteStream(MediaStream remoteStream, int point) {
        boolean has_video = !remoteStream.videoTracks.isEmpty();

        try {
            JSONObject data = new JSONObject();
            data.put("point", point);
            data.put("video", has_video);


            mFirewallListener.onMediaSuccess(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Audio-only streams stop here and leave the layout unchanged.
        if (!has_video) {
            return;
        }
        // Only the first video track is rendered; the remote view fills the surface and the local
        // preview moves to the small box.
        remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));

        //Update.
        VideoRendererGui.update(remoteRender,
                REMOTE_X, REMOTE_Y,
                REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        VideoRendererGui.update(localRender,
                LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED,
                LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED,
                scalingType, false);
    }

    @Override
    public synchronized void on_local_stream(MediaStream localStream) {
        // Audio-only local streams are ignored.
        if (localStream.videoTracks.isEmpty()) {
            return;
        }
        localStream.videoTracks.get(0).addRenderer(new VideoRenderer(localRender));
        // If clearSurface hid the surface, the renderer is reset and callBack shows the surface
        // again 400 ms later.
        if (vsv.getVisibility() != View.VISIBLE) {
            VideoRendererGui.reset(localRender);
            handler.postDelayed(callBack, 400);
        }
        VideoRendererGui.update(localRender,
                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING,
                LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING,
                scalingType, false);

    }

    /**
     * Field initializers run before any constructor body, so handler and callBack exist before
     * init. The Handler is bound to the looper of the thread that constructs the manager.
     */
    private Handler handler = new Handler();
    private Runnable callBack = new Runnable() {
        @Override
        public void run() {
            vsv.setVisibility(View.VISIBLE);
        }
    };
}
