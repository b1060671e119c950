package com.ralberix.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ralberix.android.impl.YooBeeService;
import com.ralberix.android.monitoring.BleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A controller for an {@link YooBeeService}. The controller provides a {@link android.content.ServiceConnection ServiceConnection} that binds to the yooBee service.
 * In addition, it provides methods for starting and stopping the service, and for configuring the parameters
 * governing data collection.
 */

public final class YooBeeController implements MeasurementDataSource {

    public static final String TRACKING_NOTIF_CHANNEL_ID = "yoobee-tracking";

    private static final Integer KEEP_ALIVE_ID = 700833;

    private final Context context;
    private YooBeeService.Binder binder = null;

    private YooBeeConfiguration configuration = new SimpleYooBeeConfiguration();
    private MeasurementConsumer consumer = null;
    private boolean autoRestart = true;
    private boolean pendingStart = false;

    private String id = null;
    private String unusedTag = null;
    private Integer keepAliveId = null;
    private Notification keepAliveNotification = null;
    private ServiceCallback serviceListener = null;

    /**
     * Shared by the constructors' bind and by startService. Both the constructors and startService
     * bind through it, and it is the only place binder is assigned a non-null value.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            binder.getService().stopForeground(true);
            binder = null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is the service's own local Binder, so the service object can be reached
            // directly and this cast holds only inside this process.
            binder = (YooBeeService.Binder) service;

            final YooBeeService s = binder.getService();
            // Settings are pushed and start() is called only while startService has marked the
            // controller running. A connection reached through the constructors' bind to an
            // already running service takes the else branch.
            if (running) {
                s.setConsumer(consumer);
                s.setId(id);
                s.setConfiguration(configuration);

                // This covers keep-alive that was configured before the binder existed;
                // setKeepAlive defers to this point in that case.
                if (keepAliveNotification != null) {
                    s.startForeground(keepAliveId, keepAliveNotification);
                }

                // Consumer, id and configuration are all set before start(), so the service never
                // starts with stale settings.
                s.start();

                if (serviceListener != null) {
                    serviceListener.onServiceReady(s);
                }
            } else {
                stop();
            }
        }
    };

    /**
     * True from startService until stopService. It is set before binding so that
     * onServiceConnected sees it.
     */
    private boolean running = false;

    /**
     * Controller constructor. Binds to the yooBee service if it is already running.
     *
     * @param context A Context for the yooBee service.
     */
    public YooBeeController(Context context) {
        // The application context keeps the binding and the service independent of any short-lived
        // Activity passed in.
        this.context = context.getApplicationContext();
        // On API 26+, the channel must exist before a keep-alive notification is posted on it.
        createNotificationChannel();

        final Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.context, YooBeeService.class);
        // Flag 0, without BIND_AUTO_CREATE, only connects to a service that is already running and
        // never creates one.
        this.context.bindService(serviceIntent, serviceConnection, 0);
    }

    /**
     * Controller constructor. Sets the configuration and consumer and binds to the
     * yooBee service if it is already running.
     *
     * @param context A Context for the yooBee service.
     */
    public YooBeeController(Context context, YooBeeConfiguration configuration, MeasurementConsumer consumer) {
        this.context = context.getApplicationContext();
        createNotificationChannel();

        this.configuration = configuration;
        this.consumer = consumer;

        // The consumer must be non-null here; it receives the configuration immediately.
        consumer.setConfiguration(configuration);

        final Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.context, YooBeeService.class);
        this.context.bindService(serviceIntent, serviceConnection, 0);
    }

    public void setConfiguration(YooBeeConfiguration configuration) {
        this.configuration = configuration;
        if (consumer != null) {
            consumer.setConfiguration(configuration);
        }
    }

    /**
     * Gets the mobile id for this app installation. This will return -1
     * if no measurement consumer is set.
     *
     * @return a unique id of this app installation
     */
    public long getMobileId() {
        if (consumer != null) {
            return consumer.getMobileId();
        } else {
            return -1L;
        }
    }

    /**
     * Gets the mapped type ids for this app installation. This will return an empty HashMap
     * if no measurement consumer is set.
     *
     * @return a mapping of all supported external ids (keys) and the type id (values)
     */
    public Map<String, Long> getAllTypeIds() {
        if (consumer != null) {
            return consumer.getAllTypeIds();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Sets the consumer of measurement events and passes it the current configuration.
     */
    @Override
    public void setMeasurementConsumer(MeasurementConsumer consumer) {
        this.consumer = consumer;

        // Passing null detaches the consumer without notifying it.
        if (consumer != null && configuration != null) {
            consumer.setConfiguration(configuration);
        }
    }

    /**
     * Convenience function for setting the keep-alive state with a default notification.
     */
    public void setKeepAlive(boolean enabled) {
        // Passing false still stores KEEP_ALIVE_ID with a null notification, so isKeepAlive()
        // reports true. Only stopKeepAlive() clears the id.
        setKeepAlive(KEEP_ALIVE_ID, enabled ? new NotificationCompat.Builder(context, TRACKING_NOTIF_CHANNEL_ID)
                .setContentTitle("yooBee Demo")
                .setContentText("yooBee tracking enabled")
                .setSmallIcon(R.drawable.ic_launcher)
                .build() : null);
    }

    /**
     * Configures the keep-alive mode of the yooBee service, i.e. running it as a foreground service.
     *
     * @param notificationID The id associated with the notification.
     * @param notification This notification is shown when running in foreground service mode.
     */
    public void setKeepAlive(Integer notificationID, Notification notification) {
        keepAliveId = notificationID;
        keepAliveNotification = notification;

        // Service may not be bound yet: this is then handled when the service connects.
        if (binder != null) {
            if (keepAliveNotification != null) {
                binder.getService().startForeground(keepAliveId, keepAliveNotification);
            } else {
                binder.getService().stopForeground(true);
            }
        }
    }

    /**
     * Stop the yooBee service from being kept alive. Turns off foreground service mode if the
     * service is bound.
     */
    public void stopKeepAlive() {
        if (binder != null) {
            binder.getService().stopForeground(true);
        }
        // Both fields are cleared, so isKeepAlive() returns false and a later connection does not
        // re-enter foreground mode.
        keepAliveId = null;
        keepAliveNotification = null;
    }

    /**
     * @return Returns true if keep-alive (foreground mode) is configured.
     */
    public boolean isKeepAlive() {
        // Keep-alive state is keyed on the id, not on the notification.
        return keepAliveId != null;
    }

    private void createNotificationChannel() {
        // Notification channels exist from API 26. Each constructor calls this, and registering an
        // existing channel id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence name = "Tracking notification";
            String description = "Notification to keep tracking alive";
            // Low importance keeps the persistent keep-alive notification silent.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(TRACKING_NOTIF_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.enableVibration(false);

            // Register the channel with the system.
            NotificationManager nManager = context.getSystemService(NotificationManager.class);
            nManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void start(Context context) {
        // Without BLE support this returns silently, and neither the service nor the consumer is
        // started.
        if (!BleUtils.checkBleSupport(context)) {
            return;
        }
        try {
            // Stopping first makes a repeated start restart the service with the current consumer
            // and configuration. stopService does nothing when not running.
            stopService();
            startService();

            // The consumer starts only after the service start has been requested.
            consumer.start();
        } catch (IllegalStateException e) {
            // A missing consumer, reported by requireConsumer, reaches the caller wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts and binds the yooBee service. This method is called by start(Context context).
     * @throws IllegalStateException if no measurement consumer has been set.
     */
    public void startService() throws IllegalStateException {
        requireConsumer();

        // This must be set before bindService so that onServiceConnected pushes the settings and
        // starts the service.
        running = true;

        final Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, YooBeeService.class);
        // On O+, startForegroundService obliges the service to call startForeground soon. That
        // happens in onServiceConnected, which is why this path is used only when a notification
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && keepAliveNotification != null) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        // Dropping an existing binding makes the rebind deliver onServiceConnected again, which
        // pushes the settings and calls start().
        if (binder != null) {
            context.unbindService(serviceConnection);
        }
        // Flag 0 suffices here because the start request above has already been made.
        context.bindService(serviceIntent, serviceConnection, 0);
    }

    private void requireConsumer() throws IllegalStateException {
        if (consumer == null) {
            throw new IllegalStateException("No fragment consumer has been configured. Did you specify hub host and port?");
        }
    }

    @Override
    public void stop() {
        stopService();
    }

    public void stopService() {
        // Repeated calls are no-ops until the next startService.
        if (!running) {
            return;
        }
        running = false;

        // Always stop consumer first
        if (consumer != null) {
            consumer.stop();
        }

        // startService always registered a binding, even if it has not connected yet.
        final Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, YooBeeService.class);

        // Unbinding first lets stopService destroy the service; a remaining binding would keep
        // it alive.
        context.unbindService(serviceConnection);
        context.stopService(serviceIntent);

        // onServiceDisconnected is not delivered for an explicit unbind, so binder is cleared
        // here.
        binder = null;
    }

    @Override
    public boolean isRunning() {
        // This is true between startService and the connection, and also while bound to a service
        // this controller did not start.
        return running || binder != null;
    }
}
