/*
 * Background scanner for pre-Android 8 devices. Each start command (re)starts a shared BleScanner.
 * When the scanner reports a non-empty batch, the service broadcasts it to BackgroundScanReceiver
 * with the "scan-result-2" action and stops itself. START_STICKY asks the system to recreate the
 * service after it is killed, and BleRestartWorker starts it again on its 25-minute chain.
 */
package com.ralberix.android.monitoring;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * В ANDROID <= v7.1 можно использовать фоновый сервис для получения результатов от
 * сканирования Bluetooth LE. Используем класс-обёртку для фоновой работы сканера.
 * Со стороны он выполняет похожие на Intent-сканер действия.
 */
public class BackgroundScanService extends Service {

    private BackgroundScanBinder binder = new BackgroundScanBinder(this);
    private BleScanner scanner;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Сервис перезапускается, даже
        // если его "убьёт" система
        Logging.appendToLog(getApplicationContext(), "Starting BackgroundScanService");
        // The scanner is created on the first start command and reused by later ones.
        if (scanner == null) scanner = new BleScanner(getApplicationContext(), this.scanListener);
        // stop() hands the beacons gathered so far to scanListener, which may broadcast them and
        // stop the service, before the fresh scan starts.
        if (scanner.isStarted()) {
            Logging.appendToLog(getApplicationContext(), "BackgroundScanService: scanner was already active, restarting");
            scanner.stop();
        }
        scanner.start();
        return START_STICKY;
    }

    private BleScanner.ScanResultListener scanListener = new BleScanner.ScanResultListener() {

        @Override
        public void onScanResults(ArrayList<BleBeaconRecord> records) {
            // BleScanner.stop() reports even when nothing was heard, for example when a restart
            // interrupts an idle scan. Such empty batches are only logged, and the service keeps
            // running.
            if (records.isEmpty()) {
                Log.w("YooBee-Monit", "got empty scan-results in BackgroundScanService");
                return;
            }
            Intent nextReceiver = new Intent(getApplicationContext(), BackgroundScanReceiver.class);
            nextReceiver.setAction("scan-result-2");
            nextReceiver.putExtra(BackgroundScanReceiver.YOOBEE_EXTRA_LIST_BEACONS, records);
            // The receiver still applies its own Background-state check before acting on these
            // records.
            BackgroundScanService.this.sendBroadcast(nextReceiver);
            // Останавливаем сервис, успешная работа завершена
            BackgroundScanService.this.stopSelf();
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.w("YooBee-Monit", "BackgroundScanService is stopping");
        // Ends the radio scan when the app's task is removed from recents.
        scanner.stop();
        super.onTaskRemoved(rootIntent);
    }

    static final class BackgroundScanBinder extends Binder {

        private final BackgroundScanService service;

        private BackgroundScanBinder(BackgroundScanService service) {
            this.service = service;
        }
    }
}
