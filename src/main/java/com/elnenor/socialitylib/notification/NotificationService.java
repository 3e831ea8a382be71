/*
 * Background service that owns an IMNotificationPresenter and acts as its view, posting the
 * notifications the presenter builds. On creation it registers four notification channels on O and
 * later. It then reads the user id, token and extra from a content provider whose authority is
 * resourceIds.ticker, and starts the presenter. Starting or binding with the extra start_service
 * set to close releases the presenter and clears its notifications.
 */
package com.elnenor.socialitylib.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends Service implements NotificationView {
    private NotificationManager notificationManager;
    private IMNotificationPresenter presenter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        handleIntent(intent);
        // Returns a plain Binder with no interface; binding only serves to pass the intent to
        // handleIntent.
        return new Binder();
    }


    @Override
    public void displayNotification(Notification notification) {
        // Every notification uses id 1007, so each new one replaces the one shown before it.
        notificationManager.notify(1007, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("pushTag", "service onCreate");

        presenter = new IMNotificationPresenter(this);
        // The view is attached before connectIM starts the presenter, so notifications built
        // afterwards have somewhere to go.
        presenter.attachView(this);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            notificationChannels.add(NotificationHelper.createHighPriorityChannel(this));
            notificationChannels.add(NotificationHelper.createSoundChannel(this));
            notificationChannels.add(NotificationHelper.createSilentChannel(this));
            notificationChannels.add(NotificationHelper.createQuietChannel(this));
            notificationManager.createNotificationChannels(notificationChannels);
        }

        connectIM();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent, which handleIntent accepts.
        return START_STICKY;
    }

    private void connectIM() {
        Log.v("pushTag", "connectIM");
        String authority = IMNotificationPresenter.resourceIds.ticker;
        Log.v("noticeProvider", "authority--->" + authority);
        // With no authority, nothing is read and the presenter is not started.
        if (!TextUtils.isEmpty(authority)) {
            Uri uri = Uri.parse("content://" + authority + "/notice_ser");
            String[] columns = new String[]{"userid", "accesstoken", "extra"};
            Cursor cursor = this.getContentResolver().query(uri, columns, null, null, null);
            // Only the first row is used. Columns come back in the requested order, so index 0 is
            // the user id, 1 the token and 2 the extra.
            if (cursor != null && cursor.moveToNext()) {
                Log.v("sertag", "userid--->" + cursor.getString(0));
                Log.v("sertag", "accesstoken---> ***");
                Log.v("sertag", "extra--->" + cursor.getString(2));
                presenter.connect(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
            if (cursor != null) {
                cursor.close();
            }
            // Runs even when no row was found; the presenter then has no config and stays idle.
            presenter.startPresenter();
        }

    }

    private void handleIntent(Intent intent) {
        Log.v("pushTag", "connectIM");
        try {
            String valStr = null;
            String close = "close";
            if (intent != null) {
                valStr = intent.getStringExtra("start_service");
            }
            if (!TextUtils.isEmpty(valStr)) {

                // Only the exact value close acts here; any other value, or a missing extra, is
                // ignored.
                if (close.equals(valStr)) {
                    presenter.release();
                    try {
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
