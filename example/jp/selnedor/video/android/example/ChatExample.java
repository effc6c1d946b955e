/*
 * Drives IOManager from a Robolectric test as one user of a chat. A dynamic proxy stands in for
 * every IOListener callback: it prints each one and opens a latch the first time an on_user_online
 * payload has status "on". ANDROID_ID is set per user before IOManager.instance, so runs with
 * different -Duser present different values. After sign-in the test polls check_user_online once a
 * second until the latch opens or 20 seconds pass. It then sends the message whether or not the
 * friend came online, waits 20 seconds so replies still print, and signs out.
 */
package jp.selnedor.video.android.example;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.provider.Settings;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.selnedor.video.android.listeners.IOListener;
import jp.selnedor.video.android.manager.IOManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an app's part: signs user -Duser in at -Dhost, sends -Dtext to -Dfriend once the friend
 * is online, and prints each IOListener callback for 20 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void chat() throws Exception {
        final int user = Integer.getInteger("user", 1);
        final int friend = Integer.getInteger("friend", 2);
        final CountDownLatch friendOnline = new CountDownLatch(1);
        IOListener printer = (IOListener) Proxy.newProxyInstance(IOListener.class.getClassLoader(),
                new Class<?>[]{IOListener.class}, (proxy, method, args) -> {
                    System.out.println("user " + user + " <- " + method.getName() + " " + Arrays.toString(args));
                    // Only an "on" status counts down, so an "off" reply keeps the polling going;
                    // a later "on" counts down a latch already at zero, which does nothing.
                    if (method.getName().equals("on_user_online") && "on".equals(((JSONObject) args[0]).optString("status"))) {
                        friendOnline.countDown();
                    }
                    return null;
                });

        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-" + user);
        IOManager manager = IOManager.instance(app, new GLSurfaceView(app), printer, user,
                System.getProperty("host", "http://localhost:3000"), "user" + user, "user" + user + "@example.com");
        // await returns as soon as the latch opens, so the loop makes at most 20 checks of about
        // one second each.
        for (int second = 0; second < 20 && friendOnline.getCount() > 0; second++) {
            manager.check_user_online(friend);
            friendOnline.await(1, TimeUnit.SECONDS);
        }
        // System.nanoTime makes the second argument differ on each run.
        manager.send_private_message("user" + user, "example-" + System.nanoTime(),
                System.getProperty("text", "hello"), friend, "text");
        // Keeps the test alive so callbacks that arrive after the send are still printed before
        // signout.
        Thread.sleep(20000);
        IOManager.signout();
    }
}
