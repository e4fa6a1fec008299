/*
 * Application setup that runs once per process. It initializes AppContext as soon as the base
 * context is attached and reports crashes through Crashlytics. It builds one shared Volley request
 * queue with an in-memory image cache, warms up settings and the database, and creates the
 * notification channel. It then starts the agenda check and a repeating broadcast alarm to
 * MessagesReceiver. A static set records agenda ids marked as shown for the whole process.
 */
package com.seldetra.system;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.LruCache;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.seldetra.constants.Const;
import com.seldetra.provider.DatabaseHelper;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;

public final class App extends Application {

    /**
     * Agenda ids marked shown, held only in memory, so the set starts empty whenever the process
     * restarts; adding an id twice keeps one entry.
     */
    private static final Set<Integer> SHOWED = new HashSet<>();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so AppContext is ready before any other startup
        // code here uses it.
        AppContext.init(this);
    }

    public static void addToShowed(int agendaId, boolean add){
        if (add){
            SHOWED.add(agendaId);
        }else {
            SHOWED.remove(agendaId);
        }
    }

    public static boolean isInShowed(int agendaId){
        return SHOWED.contains(agendaId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            // sizeOf is not overridden, so the limit of 20 counts bitmaps, not bytes; the 21st
            // distinct URL evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

        onMainThreadInit();
        prepareNotificationChannels();
        CheckAgendaService.start(getApplicationContext());

        // Poll for new messages every five minutes
        Intent intent = new Intent(getApplicationContext(), MessagesReceiver.class);
        // The fixed request code 54321 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
        // every launch, so setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 54321, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; the first run is at the current time, then every 5 * 60 *
        // 1000 = 300000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5L*60*1000, pendingIntent);
    }

    private void prepareNotificationChannels() {
        // Notification channels exist only from Android O (API 26), so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // An existing channel is left as it is, so settings already on it are not overwritten.
        NotificationChannel channel = notificationManager.getNotificationChannel(Const.CHANNEL_NOTIFICATIONS);
        if (channel != null) {
            return;
        }

        channel = new NotificationChannel(Const.CHANNEL_NOTIFICATIONS, "Notifications", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("");
        channel.setLightColor(Color.RED);
        channel.enableLights(true);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Builds the queue lazily on first call. It uses a disk cache in getCacheDir capped at 25 *
     * 1024 * 1024 = 26214400 bytes and an HttpURLConnection-based network, and it is started
     * before it is returned.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
            Cache cache = new DiskBasedCache(getCacheDir(), 25 * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * AppContext.init must come first, because the AppSettings constructor reads
     * AppContext.getApplicationContext; getReadableDatabase opens or creates the database on the
     * calling thread.
     */
    protected void onMainThreadInit() {
        AppContext.init(this);
        AppSettings.getInstance();
        DatabaseHelper.getInstance(this).getReadableDatabase();
    }

    @WorkerThread
    protected Runnable onWorkerThreadInit() {
        return null;
    }

    /**
     * A maximum-priority thread, named after the class, that runs one command and logs any
     * Exception it throws instead of letting it escape.
     */
    private static final class OnAppCreateThread extends Thread {

        private final Runnable mCommand;

        OnAppCreateThread(@NonNull Runnable command) {
            super(OnAppCreateThread.class.getSimpleName());
            setPriority(Thread.MAX_PRIORITY);
            mCommand = command;
        }

        @Override
        public void run() {
            try {
                super.run();
                if (mCommand != null) {
                    mCommand.run();
                }
            } catch (Exception e) {
                Log.d("Log", e.getLocalizedMessage(), e);
            }
        }
    }
}
