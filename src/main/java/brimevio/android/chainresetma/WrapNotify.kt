/*
 * Builds and posts the app's ongoing notifications, which the user cannot dismiss, on one
 * low-importance channel, and cancels them by id. Both showNotify overloads go through
 * createNotification, which registers the channel before building, and then post under the
 * caller's id. The second overload can also set a vibration pattern and a sound. showNotifyMain
 * and cancelNotifyMain share the fixed ID_MAIN, so the main notification can be replaced or
 * removed, and tapping it opens MainActivity.
 */
package brimevio.android.chainresetma

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings

internal object WrapNotify
{
    // Posting again with this id replaces the current main notification instead of adding a second
    // one.
    private const val ID_MAIN = 10
    private const val CHANNEL_ID = "main"

    // Builds an ongoing notification on the app's channel. When notifyIntent is null, an activity
    // PendingIntent with request code 0 is used instead.
    @SuppressLint("NewApi")
    internal fun createNotification(context: Context, nID: Int, strTitle: String?, strText: String?, notifyIntent: PendingIntent?): Notification {
        val icon = R.mipmap.ic_launcher
        // The launcher icon is decoded into a bitmap for the large icon on every call.
        val largeIconBitmap = BitmapFactory.decodeResource(context.resources, icon)

        val pIntentFinal : PendingIntent = notifyIntent
            ?: PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)

        // Android 8 and later drop a notification without a channel; creating it again keeps it as is.
        val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        val notification = Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)  //only exactly SMALL icon can only be MONO!
                .setLargeIcon(largeIconBitmap)
                .setContentIntent(pIntentFinal)
                .setContentTitle(strTitle)
                .setContentText(strText)
                .setWhen(System.currentTimeMillis()) //show notify time
                .setOngoing(true) //作用: 設定該通知銷毀與否
                .build()

        // FLAG_NO_CLEAR, together with setOngoing, stops the user's clear-all action from removing
        // the notification, so it goes away through cancelNotify.
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR

        return notification
    }


    internal fun showNotify(context: Context, nID:Int, strTitle:String?, strText: String?, notifyIntent:PendingIntent?) {

        val notification = createNotification(context, nID, strTitle, strText, notifyIntent)

        val notify = context.getSystemService(Context.NOTIFICATION_SERVICE)as NotificationManager

        // Calling notify with an id that is already shown updates that notification in place.
        notify.notify(nID, notification)
    }

    internal fun showNotify(context: Context, nID:Int, strTitle:String?, strText: String?, notifyIntent:PendingIntent?, vibpattern:LongArray?, sound:String?) {
        val notification = createNotification(context, nID, strTitle, strText, notifyIntent)

        if (vibpattern != null) {
            notification.vibrate = vibpattern
        }

        if (sound != null) {
            // An empty string picks the system default notification sound, any other string is
            // parsed as a URI, and null leaves no sound set.
            if (sound.length==0) {
                notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI
            }
            else {
                notification.sound = Uri.parse(sound)
            }
        }

        val notify = context.getSystemService(Context.NOTIFICATION_SERVICE)as NotificationManager

        notify.notify(nID, notification)
    }

    internal fun cancelNotify(context: Context, nID : Int) {
        val notify = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notify.cancel(nID)
    }

    //notification for main job, for user setting timer
    fun showNotifyMain(context: Context, strText: String?) {
        val notificationIntent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
        // and update it, instead of creating another.
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        val notifyIntent = PendingIntent.getActivity(context, 0, notificationIntent, flag)

        // Vibration and sound are passed as null, so the main notification is posted with neither.
        showNotify(context, ID_MAIN, context.getString(R.string.app_name), strText, notifyIntent, null, null)
    }

    fun cancelNotifyMain(context :Context) {
        cancelNotify(context, ID_MAIN)
    }
}
