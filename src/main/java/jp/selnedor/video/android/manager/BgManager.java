/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts the chat action to IOReceiver.
 * Both methods build the same PendingIntent, so stop_chat_background cancels what
 * start_chat_background scheduled.
 */
package jp.selnedor.video.android.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.selnedor.video.android.constant.Response;
import jp.selnedor.video.android.receiver.IOReceiver;

public class BgManager {

    /**
     * The repeat interval in milliseconds for setRepeating: 120000 ms is two minutes.
     */
    private final static int DURATION = 120000;


    public synchronized static void start_chat_background(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), IOReceiver.class);
        intent.setAction(Response.CHAT_ACTION);

        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent for this
        // component and action, and the cancel below removes its alarm, so a repeated start leaves
        // a single alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }

        Calendar calendar = Calendar.getInstance();
        // The first broadcast fires now and then every DURATION milliseconds, waking the device
        // (RTC_WAKEUP).
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DURATION, alarmIntent);
    }

    public synchronized static void stop_chat_background(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), IOReceiver.class);
        intent.setAction(Response.CHAT_ACTION);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
}
