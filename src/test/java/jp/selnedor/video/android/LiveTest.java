/*
 * Base class for the live tests. It starts one StandInServer per test class on a free local port,
 * and before each test it signs user 7 in afresh, with IOListener calls landing in the listener
 * Recorder. After each test the manager is signed out and every Device made through device() is
 * destroyed. Helpers wrap common round trips and read the manager's private fields by reflection.
 */
package jp.selnedor.video.android;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import jp.selnedor.video.android.listeners.IOListener;
import jp.selnedor.video.android.manager.IOManager;
import jp.selnedor.video.android.manager.Usermanager;
import jp.selnedor.video.android.socket.WebRtcClient;
import jp.selnedor.video.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * User 7 signs in with IOManager against a stand-in server of this test class; other users are
 * Devices.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTest {

    protected static StandInServer server;
    protected static String host;
    protected Application app;
    protected final Recorder listener = new Recorder();
    protected final List<Device> devices = new ArrayList<>();
    protected GLSurfaceView surface;
    protected IOManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for a free port. The probe socket is closed before the server
        // binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            host = "http://localhost:" + free.getLocalPort();
            server = new StandInServer(free.getLocalPort());
        }
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // IOManager.instance takes a GLSurfaceView, so one is made for each test.
        surface = new GLSurfaceView(app);
        signInAs(7);
    }

    protected void signInAs(int user_id) {
        // Signing out first drops any earlier session, so tests can call this again to switch
        // users partway through.
        IOManager.signout();
        manager = IOManager.instance(app, surface, listener.as(IOListener.class), user_id, host, "Ann", "ann@example.com");
    }

    @After
    public void signOut() {
        IOManager.signout();
        // A device the test already removed from the list, such as one it destroyed itself, is
        // skipped here.
        for (Device device : devices) {
            device.client.onDestroy();
        }
    }

    protected Device device(int user_id) throws InterruptedException {
        // Blocks until the device is registered with the server, then keeps it for cleanup.
        Device device = new Device(host, user_id);
        devices.add(device);
        return device;
    }

    protected JSONObject awaitData(String callback) throws InterruptedException {
        // Takes the oldest call of that callback and assumes its first argument is a JSONObject.
        return (JSONObject) listener.await(callback)[0];
    }

    /**
     * A round trip to the server, answered once this user's connection is registered.
     */
    protected void registered() throws Exception {
        // check_online runs only for an envelope whose auth matches the connection, and it answers
        // on only if user 7 is bound, so an on status proves both.
        manager.check_user_online(7);
        assertEquals("on", awaitData("on_user_online").getString("status"));
    }

    protected String storedClientId() {
        // Throws NullPointerException when no user is stored.
        return Usermanager.instance(app).getUser(true).getClient_id();
    }

    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's runtime class, not inherited
        // ones. The cast to T is unchecked, so a wrong type fails only where the value is used.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    protected WebRtcClient client() throws Exception {
        return field(manager, "mClient");
    }
}
