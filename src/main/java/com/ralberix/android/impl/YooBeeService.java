/*
 * Bound Android service that a client configures through the Binder and then starts. start creates
 * the ServiceMain with the consumer set at that moment, and onDestroy stops it.
 */
package com.ralberix.android.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralberix.android.MeasurementConsumer;
import com.ralberix.android.YooBeeConfiguration;

public final class YooBeeService extends Service {

  private MeasurementConsumer consumer;
  private ServiceMain serviceMain;
  YooBeeConfiguration configuration;
  private String id = null;

  private Binder binder = new Binder(this);

  public void setConfiguration(YooBeeConfiguration config) {
    this.configuration = config;
  }

  public void start() {
    // Repeat calls do nothing while a ServiceMain exists; a later setConsumer does not reach the
    // existing one.
    if(serviceMain==null) {
      serviceMain = new ServiceMain(YooBeeService.this, consumer);
    }
  }

  public void setConsumer(MeasurementConsumer consumer) {
    this.consumer = consumer;
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public void onCreate() {
  }

  @Override public void onDestroy() {
    stopServiceMain();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service if its process is killed.
    return Service.START_STICKY;
  }

  private void stopServiceMain() {
    if (serviceMain != null) {
      serviceMain.stop();
      // Cleared so a later start creates a fresh one.
      serviceMain = null;
    }
  }

  public void setId(String id) {
    this.id = id;
  }

  public static final class Binder extends android.os.Binder {
    private final YooBeeService service;

    /**
     * Private, so only the service creates its own binder.
     */
    private Binder(YooBeeService service) {
      this.service = service;
    }

    public YooBeeService getService() {
      return service;
    }
  }
}
