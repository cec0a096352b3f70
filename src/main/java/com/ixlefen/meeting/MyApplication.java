/*
 * Sets up process-wide state and libraries when the app process starts, and posts notifications
 * for general events and chat messages. onCreate fills the public fields, creates the notification
 * channels and starts the icon, image-loading, Facebook, utility and Firebase libraries. Both
 * notification methods read the sound and vibration settings from myInfo, so they work only after
 * onCreate has loaded it. Both post under notification id 1, so a new notification replaces
 * whichever one is showing.
 */
package com.ixlefen.meeting;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.firebase.messaging.FirebaseMessaging;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.ixlefen.meeting.database.DatabaseHelper;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.listener.AppLifecycleTracker;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.xmpp.XmppEndPoint;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    public static long callCancelTime;
    /**
     * These fields stay null until onCreate assigns them, so code that reaches them through the
     * application instance sees them only after startup.
     */
    public Net net = null;
    public MyInfo myInfo = null;
    public DatabaseHelper sessionManager = null;
    public XmppEndPoint xmppConnection = null;
    public int chatUserId = 0;

    public static void initIconify() {
        Iconify.with(new FontAwesomeModule());
    }

    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache at 50 MB.
        // Files on disk are named by MD5. LIFO order serves the most recently queued image
        // requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
    }

    private int getNotificationIcon() {
        // On API 21 and above the white launcher drawable is used as the small icon; older
        // versions use the mipmap launcher icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher_white : R.mipmap.ic_launcher;
    }

    public void showNotification(Context context, String title, String text, String ticker, PendingIntent intent) {
        // Notification defaults from the user's sound and vibration settings
        int defaultFlags = 0;
        // Example: sound on and vibration on gives DEFAULT_SOUND | DEFAULT_VIBRATE. Vibration
        // alone gives 0 | DEFAULT_VIBRATE.
        if (this.myInfo.sound) {
            defaultFlags = Notification.DEFAULT_SOUND;
        }
        if (this.myInfo.vibration) {
            defaultFlags |= Notification.DEFAULT_VIBRATE;
        }
        // Posting to this channel id needs the channel from createNotificationChannels on API 26
        // and above.
        String channelId = getString(R.string.notification_channel_id_general);
        // The caller's PendingIntent opens on tap. Auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).setSmallIcon(getNotificationIcon()).setContentTitle(title).setContentText(text).setTicker(ticker).setAutoCancel(true).setDefaults(defaultFlags).setContentIntent(intent);
        ((NotificationManager) getSystemService("notification")).notify(1, builder.build());
    }

    public void showChatNotification(UserInfo uinfo, String message) {
        int defaultFlags = 0;
        if (this.myInfo.sound) {
            // With both settings off the flags stay 0 and no default is applied.
            defaultFlags = Notification.DEFAULT_SOUND;
        }
        if (this.myInfo.vibration) {
            defaultFlags |= Notification.DEFAULT_VIBRATE;
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // A running MainActivity at the top is reused instead of stacked again.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 means every chat notification shares one PendingIntent slot.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.notification_channel_id_xmpp);
        // The title comes from the sender's nickname with age, and the body is the raw message
        // text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setSmallIcon(getNotificationIcon()).setContentTitle(uinfo.getNicknameWithAge(this)).setContentText(message).setAutoCancel(true).setDefaults(defaultFlags).setContentIntent(intent);
        ((NotificationManager) getSystemService("notification")).notify(1, builder.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in the secondary dex
        // files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Creates the xmpp and general channels on API 26 and above. Older versions skip channels, but
     * every version still clears the notifications this app is showing.
     */
    public void createNotificationChannels() {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.notification_channel_name_xmpp);
            String description = getString(R.string.notification_channel_desc_xmpp);
            String channelId = getString(R.string.notification_channel_id_xmpp);
            // Once a channel exists the system keeps its user-edited settings, so re-creating it on
            // each start changes nothing.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
            String name2 = getString(R.string.notification_channel_name_general);
            String description2 = getString(R.string.notification_channel_desc_general);
            String channelId2 = getString(R.string.notification_channel_id_general);
            NotificationChannel channel2 = new NotificationChannel(channelId2, name2, NotificationManager.IMPORTANCE_DEFAULT);
            channel2.setDescription(description2);
            notificationManager.createNotificationChannel(channel2);
        }
        // Clears any notifications left from an earlier run of the process.
        notificationManager.cancelAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so the tracker sees every activity the app starts.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        this.net = new Net();
        // myInfo must be set before any notification is shown, because both show methods
        // dereference it without a null check.
        this.myInfo = MyInfo.load(this);
        // The host and port are passed to the XmppEndPoint constructor as fixed values.
        this.xmppConnection = new XmppEndPoint(this, "xmpp.server.example", 5222);
        this.sessionManager = new DatabaseHelper(this);
        // Channels are created before any notification can be posted to them.
        createNotificationChannels();
        initIconify();
        // Must run before any ImageLoader display call, because the singleton needs init first.
        initImageLoader(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Utils.init(this);
        // Subscribes this device to the "server_message" Firebase topic on every start.
        FirebaseMessaging.getInstance().subscribeToTopic("server_message");
    }
}
