/*
 * Runs one background venue check: a BLE scan and a last-known-location request run while the
 * worker thread blocks in a polling wait. The MAC addresses, iBeacon ids and a recent position it
 * collects are then resolved through IdentifierLoader. If the resolved venue equals the one
 * YooBeeMonitoring has stored, the next poll is scheduled; otherwise monitoring drops to the
 * Background state and an exit-venue event is broadcast. The callbacks write the shared fields
 * through synchronized setters, which waitForData polls.
 */
package com.ralberix.android.monitoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralberix.android.SimpleYooBeeConfiguration;
import com.ralberix.android.impl.IBeaconId;
import com.ralberix.android.impl.ModelIdentifiers;
import com.ralberix.android.impl.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VenuePollingWorker extends Worker
{
  /**
   * Stays null until the first scan result arrives, and is replaced with an empty list after the
   * wait so the loop in doWork can always iterate it.
   */
  private ArrayList<BleBeaconRecord> beacons = null;
  /**
   * Stays null if the location request has not succeeded or no fix is known.
   */
  private Location lastLocation = null;
  
  public VenuePollingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
  {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork()
  {
    BleScanner scanner = new BleScanner(getApplicationContext(), new BleScanner.ScanResultListener()
    {
      @Override public void onScanResults(ArrayList<BleBeaconRecord> beacons)
      {
        // Each scan result replaces the whole list rather than adding to it, so only the latest
        // batch is used.
        VenuePollingWorker.this.setBeacons(beacons);
      }
    });
    scanner.start();
    
    FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(
              getApplicationContext());
    locationClient.getLastLocation().addOnSuccessListener( new OnSuccessListener()
    {
      public void onSuccess(Object location)
      {
        handleLocation((Location) location);
      }
          
      public void handleLocation(Location location)
      {
        VenuePollingWorker.this.setLastLocation(location);
      }
    });

    // Blocks for 3 to 10 seconds, and the scanner is stopped only after the wait returns.
    waitForData();
    scanner.stop();

    
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SimpleYooBeeConfiguration configuration = new SimpleYooBeeConfiguration();
    configuration.setFromPreferences(sharedPref);

    List<String>        macs    = new ArrayList<>();
    List<IBeaconId>     ibeacons = new ArrayList<>();
    
    for (BleBeaconRecord ble : beacons)
    {
      macs.add(Utils.byteArrayToMacString(ble.macAddress).toLowerCase());
      IBeaconId ibeacon = ble.toBeaconId();
      if (ibeacon != null)
        ibeacons.add(ibeacon);
    }

    // only use a location that is less than a minute old
    Double latitude = null;
    Double longitude = null;
    Float  accuracy = null;
    // The age is cut to whole seconds by integer division, so a fix 59.9 s old counts as 59 and is
    // used, while one 60.2 s old counts as 60 and leaves all three values null.
    if (lastLocation != null && 
        (SystemClock.elapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos()) / 1000000000 < 60)
    {
      latitude  = lastLocation.getLatitude();
      longitude = lastLocation.getLongitude();
      accuracy = lastLocation.getAccuracy();
    }

    Logging.appendToLog(getApplicationContext(), "venue polling found: " + 
        beacons.size() + " beacons, gps = (" + latitude + ", " + longitude + ")");
    
    // A null result means this data identified no venue, which is handled like leaving the venue.
    ModelIdentifiers identifiers = IdentifierLoader.loadIdentifiers(
          getApplicationContext(), configuration, macs, ibeacons, latitude, longitude, accuracy);
    if (identifiers != null)
    {
      // Objects.equals tolerates a null id on either side, and two nulls count as the same venue.
      if (Objects.equals(identifiers.venue.getId(), YooBeeMonitoring.getVenueId(getApplicationContext())))
      {
        // still at the same venue: schedule the next poll
        MonitorWorkScheduler.scheduleVenuePolling(getApplicationContext());
      }
      else
        exitVenue();
    }
    else
      exitVenue();
      
    return Result.success();
  }

  // waits at least 3 seconds, and up to 10 seconds until beacons or a location arrive
  private void waitForData()
  {
    int millisWaited = 0;
    // The wait advances in whole seconds. If beacons arrive at 1.4 s, the loop still runs on to
    // 3000 ms; with no data at all it ends at exactly 10000 ms.
    while ((!hasBeacons() && lastLocation == null && millisWaited < 10000) ||
            millisWaited < 3000)
    {
      try
      {
        // An interrupted sleep skips the increment, so that tick adds no time and the loop sleeps
        // again.
        Thread.sleep(1000);
        millisWaited += 1000;
      }
      catch (InterruptedException ex)
      {
        // do nothing
      }
    }
    
    if (millisWaited < 10000)
      Logging.appendToLog(getApplicationContext(), "venue polling got data after " + millisWaited + "ms");
    else
      Logging.appendToLog(getApplicationContext(), "venue polling got no data");
    
    if (beacons == null) beacons = new ArrayList<>();
  }
  
  /**
   * An empty scan result counts as no beacons, so it does not end the wait early.
   */
  private synchronized boolean hasBeacons()
  {
    return this.beacons != null && !this.beacons.isEmpty();
  }
  
  private synchronized void setBeacons(ArrayList<BleBeaconRecord> beacons)
  {
    this.beacons = beacons;
  }
  
  private synchronized void setLastLocation(Location location)
  {
    this.lastLocation = location;
  }

  
  private void exitVenue()
  {
    YooBeeMonitoring.changeState(getApplicationContext(), 
          YooBeeMonitoring.State.Background);
    YooBeeMonitoring.broadcastEvent(getApplicationContext(), "com.ralberix.android.monitoring.YOOBEE_EXIT_VENUE");
  }
}
