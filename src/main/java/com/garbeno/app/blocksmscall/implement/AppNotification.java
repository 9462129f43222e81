/*
 * Posts and clears status-bar notifications for three events: a newly received SMS, a blocked SMS
 * and a blocked call. Each event has its own id from ProcessReceiverEvent, so a new post replaces
 * the previous one of the same kind. Each posted notification opens HomeTabLayoutActivity with a
 * boolean extra, "tab3" for new messages and "name" for blocked events. The new-message texts
 * depend on the unread inbox count that getAllSMSReader reads from the SMS content provider, and
 * playNotification adds vibration and the default notification sound. The manager and the media
 * player are static, so all instances share one player and it only starts a sound when nothing is
 * playing.
 */
package com.garbeno.app.blocksmscall.implement;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.garbeno.app.blocksmscall.HomeTabLayoutActivity;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.receiver.ProcessReceiverEvent;

public class AppNotification {
    private static NotificationManager mNotifiManager;
    Context context;
    /**
     * Shared across instances and kept between calls, so a sound still playing is not restarted
     * and a finished player can be released before the next one is created.
     */
    private static MediaPlayer player = null;

    public AppNotification(Context context) {
        super();
        this.context = context;
    }

    /**
     * this method used to notify new SMS message display status bar
     * 
     * @param address
     * @param displayName
     * @param body
     */
    public void newSMSNotification(String address, String displayName, String body) {
        // A null or empty name falls back to the sender address for both the ticker and the title.
        if (displayName == null || displayName.equalsIgnoreCase(""))
            displayName = address;

        mNotifiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker shows the name and body on two lines, while the expanded title and text are
        // chosen below from the unread count.
        Notification notification = new Notification(R.drawable.message, displayName + "\n" + body,
                                                     System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(context, HomeTabLayoutActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing activity to the front instead of stacking a
        // new one, and FLAG_UPDATE_CURRENT puts this intent's extras into an already existing
        // matching PendingIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab3", true);
        // A request code of its own: the blocked-call and blocked-SMS notifications (code 0)
        // would otherwise replace this "tab3" extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID,
                                                                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = displayName;
        int msgUnread = getAllSMSReader(context);
        // With more than one unread inbox message the entry gives a summary instead of the
        // message: for 3 unread the title becomes 3 followed by the new-message string and the
        // body is emptied; with 0 or 1 unread it shows the sender and body.
        if (msgUnread > 1) {
            title = msgUnread + " " + context.getString(R.string.sms_new_message);
            body = "";
        }

        notification.setLatestEventInfo(context, title, body, pendingIntent);
        // Posting under the fixed new-SMS id replaces any earlier new-message entry rather than
        // adding one per message.
        mNotifiManager.notify(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID, notification);
    }

    /**
     * this method used to show the unread SMS count in the status bar,
     * or cancel the notification when nothing is unread
     */
    public void openChatNotification() {
        // Refreshes the new-message entry from the current unread count: one or more posts a
        // summary, and zero removes the entry.
        int msgUnread = getAllSMSReader(context);
        if (msgUnread >= 1) {
            String title = "";
            String body = "";

            mNotifiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Built with the no-argument constructor, so no icon, ticker text or timestamp is
            // passed here, unlike in the other post methods.
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(context, HomeTabLayoutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab3", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID,
                                                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // For example, 2 unread gives the title 2 followed by the new-message string, with an
            // empty body.
            title = msgUnread + " " + context.getString(R.string.sms_new_message);

            notification.setLatestEventInfo(context, title, body, pendingIntent);
            mNotifiManager.notify(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID);
        }
    }

    /**
     * this method used to notify a blocked SMS message display status bar
     * 
     * @param address
     * @param displayName
     * @param body
     */
    public void blockSMSNotification(String address, String displayName, String body) {
        if (displayName == null || displayName.equalsIgnoreCase(""))
            displayName = address;

        // This title, with the report text appended, is used only as the ticker; the expanded
        // entry shows the app name and the blocked text built below.
        String title = displayName + " - " + context.getText(R.string.report_text_sms);

        mNotifiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.smsblock_48, title, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, HomeTabLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("name", true);
        // Request code 0 is shared with callNotificationCall, so with FLAG_UPDATE_CURRENT both
        // blocked notifications use one PendingIntent and the same extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationtext = displayName + " " + context.getString(R.string.notification_was_blocked);

        notification.setLatestEventInfo(context,
                                        context.getString(R.string.app_name_sms_locker),
                                        notificationtext, pendingIntent);

        // Posted under the blocked-SMS id, so cancelBlockNotification removes it and a later
        // blocked SMS replaces it.
        mNotifiManager.notify(ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID, notification);
    }

    /**
     * this method used to notify a blocked call display status bar
     * 
     * @param address
     * @param displayName
     * @param messages
     */
    public void callNotificationCall(String address, String displayName, String messages) {
        if (displayName == null || displayName.equalsIgnoreCase(""))
            displayName = address;

        // Same pattern as blockSMSNotification, but with the call report text, the call icon and
        // the call app name.
        String title = displayName + " - " + context.getText(R.string.report_text_call);

        mNotifiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon_call_blocked, title,
                                                     System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, HomeTabLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("name", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationtext = displayName + " " + context.getString(R.string.notification_was_blocked);
        notification.setLatestEventInfo(context,
                                        context.getString(R.string.app_name_call_locker),
                                        notificationtext, pendingIntent);
        // Posted under the blocked-call id, which cancelBlockCallNotification clears.
        mNotifiManager.notify(ProcessReceiverEvent.NOTIFICATION_BLOCK_CALL_ID, notification);
    }

    /**
     * this method used to vibrate and play sound when receive a new sms
     */
    public void playNotification() {
        Vibrator vibrateMsg = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audioMsg = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int ringtoneMode = audioMsg.getRingerMode();
        // Vibrate mode gives only a 400 ms vibration, normal mode vibrates and also plays the
        // default notification sound, and silent or any other mode does nothing.
        switch (ringtoneMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateMsg.vibrate(400);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                vibrateMsg.vibrate(400);
                // A new player is made only when none exists or the previous one has stopped; a
                // sound still playing is left alone, and a finished player is released first to
                // free its resources.
                if (player == null || !player.isPlaying()) {
                    if (player != null)
                        player.release();
                    // create gives null when the sound cannot be opened
                    player = MediaPlayer.create(context, Settings.System.DEFAULT_NOTIFICATION_URI);
                    if (player != null)
                        player.start();
                }

                break;
            default:
                break;
        }

    }

    private static int getAllSMSReader(Context context) {
        int count = 0;
        try {
            Uri SMS_INBOX = Uri.parse("content://sms/inbox");
            // Counts inbox rows whose read column is 0; every column is requested, though only the
            // row count is used.
            Cursor cursor = context.getContentResolver().query(SMS_INBOX, null, "read = 0", null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure is logged and yields 0, so newSMSNotification then shows the sender and
            // body, and openChatNotification cancels the entry.
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Each static cancel helper removes one notification id and needs no instance.
     */
    public static void cancelBlockNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID);
    }

    public static void cancelBlockCallNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ProcessReceiverEvent.NOTIFICATION_BLOCK_CALL_ID);
    }

    /**
     * Removes the new-message entry, the same id that openChatNotification cancels when nothing is
     * unread.
     */
    public static void cancelSMSNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID);
    }
}
