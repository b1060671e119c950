/*
 * Finds which venue the device is at from beacon and GPS data carried in the work intent, then
 * enters that venue in YooBeeMonitoring. Identifiers already stored on the device are tried first,
 * and only when they match nothing is the venue looked up remotely. Once a venue id is known, its
 * identifiers are refreshed from the server when online. Each failure path ends by scheduling a
 * monitoring restart, usually after five minutes. On API 23 and above, missing connectivity also
 * registers a network callback that restarts monitoring once internet returns.
 */
package com.ralberix.android.monitoring;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.ralberix.android.SimpleYooBeeConfiguration;
import com.ralberix.android.impl.IBeaconId;
import com.ralberix.android.impl.ModelIdentifiers;
import com.ralberix.android.impl.Utils;
import com.ralberix.android.model.Venue;
import com.ralberix.android.webservice.ModelRequest;
import com.ralberix.android.webservice.NetworkAvailability;
import com.ralberix.android.webservice.ParseJSON;
import com.ralberix.android.webservice.VenueSearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VenueSearchService extends JobIntentService
{ 
  static void enqueueSearch(Context context, Intent intent)
  {
    // All searches are enqueued under job id 1000.
    enqueueWork(context, VenueSearchService.class, 1000, intent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  protected void onHandleWork(Intent intent)
  {
    // Work queued before the state changed is dropped, so a stale search cannot enter a venue
    // after monitoring has moved on.
    if (YooBeeMonitoring.getState(getApplicationContext()) != YooBeeMonitoring.State.SearchVenue) 
      return;
    
    List<String>        macs     = new ArrayList<>();
    List<IBeaconId>     ibeacons = new ArrayList<>();
    // The extra is cast to an ArrayList of BleBeaconRecord, and both lists stay empty when it is
    // absent.
    Object beaconsObj = intent.getExtras().get("extra-beacon-ids");
    if (beaconsObj != null)
    {
      ArrayList<BleBeaconRecord> beacons = (ArrayList<BleBeaconRecord>) beaconsObj;
      for (BleBeaconRecord ble : beacons)
      {
        macs.add(Utils.byteArrayToMacString(ble.macAddress).toLowerCase());
        IBeaconId ibeacon = ble.toBeaconId();
        if (ibeacon != null)
          ibeacons.add(ibeacon);
      }

      Logging.appendToLog(getApplicationContext(), "searching venue with Beacon data");
    }
    

    Double latitude = null;
    Double longitude = null;
    Float  accuracy = null;
    Object gpsObj = intent.getExtras().get("extra-gps-coords");
    if (gpsObj != null)
    {
      GpsCoordinate coordinate = (GpsCoordinate) gpsObj;
      latitude  = coordinate.latitude;
      longitude = coordinate.longitude;
      accuracy  = coordinate.accuracy;
      Logging.appendToLog(getApplicationContext(), "searching venue with GPS coordinate");
    }
    
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    SimpleYooBeeConfiguration configuration = new SimpleYooBeeConfiguration();
    configuration.setFromPreferences(sharedPref);
    
    // Matches the scan data against identifiers already known on the device, and null means none
    // matched.
    ModelIdentifiers identifiers = IdentifierLoader.loadIdentifiers(
              this, configuration, macs, ibeacons, latitude, longitude, accuracy);

    Long venueId = null;

    if (identifiers == null)
    {
      // Without internet the remote search cannot run, so this path returns before any request is
      // made.
      if (!NetworkAvailability.isInternetAvailable(this))
      {
        Logging.appendToLog(getApplicationContext(), "no internet");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          scheduleInternetRetry();

        MonitorWorkScheduler.scheduleRestart(this, 5, TimeUnit.MINUTES);
        return;
      }

      // request venue-id
      VenueSearchRequest search = new VenueSearchRequest();
      search.addMacAddresses(macs);
      search.addIBeaconIds(ibeacons);
      search.setGpsCoordinate(latitude, longitude);
      String responseJson = search.execute(configuration);
      
      int responseCode = search.httpReponseCode();
      // Only a 200 produces a venue id. Every other outcome leaves venueId null and ends in the
      // five-minute restart below.
      if (responseCode == 200)
      {
        venueId = parseVenueId(responseJson, search);
      }
      else if (responseCode == 403)
      {
        Logging.appendToLog(getApplicationContext(), 
            "Venue request failed: no permission");
      }
      else if (responseCode >= 404)
      {
        // This branch is reached for any code of 404 or above, server errors included, because 403
        // is handled first.
        Logging.appendToLog(getApplicationContext(), 
          "Venue request failed: not found");
      }
      else if (search.requestFailed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        scheduleInternetRetry();
    }
    else
    {
      venueId = identifiers.venue.getId();
    }
    
    Logging.appendToLog(getApplicationContext(), "monitoring venue-search: " + (venueId == null ? "null" : venueId));
    if (venueId == null)
    {
      MonitorWorkScheduler.scheduleRestart(this, 5, TimeUnit.MINUTES);
      return;
    }
    
    // The fresh identifiers replace the local ones only on a 200 with a parsed result, so local
    // data survives a failed refresh.
    if (NetworkAvailability.isInternetAvailable(this))
    {
      ModelRequest loader = new ModelRequest(venueId);
      ModelIdentifiers newIdentifiers = loader.loadIdentifiers(
          getApplicationContext(), configuration);
      if (loader.httpReponseCode() == 200 && 
          newIdentifiers != null)      
        identifiers = newIdentifiers; 
    }
    else if (identifiers == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      scheduleInternetRetry();
    
    if (identifiers == null)
    {
      Logging.appendToLog(getApplicationContext(), "venue-search failed");
      MonitorWorkScheduler.scheduleRestart(this, 5, TimeUnit.MINUTES);
    }
    else if (identifiers.matchBeacons(macs, ibeacons) || identifiers.matchGps(latitude, longitude))
    {
      // The identifiers, possibly just refreshed, must still match at least one scanned beacon or
      // the GPS position before the venue is entered.
      Logging.appendToLog(getApplicationContext(), "venue-search successful");
      YooBeeMonitoring.enterVenue(getApplicationContext(), identifiers.venue.getId());
      YooBeeMonitoring.broadcastEvent(getApplicationContext(), "com.ralberix.android.monitoring.YOOBEE_ENTER_VENUE");
    }
    else
    {
      Logging.appendToLog(getApplicationContext(), "venue identifiers no longer match after update");
      // A mismatch after the refresh is retried sooner, after one minute instead of five.
      MonitorWorkScheduler.scheduleRestart(this, 1, TimeUnit.MINUTES);
    }
  }

  /**
   * Returns the id from a JSON venue object. When the body is missing or cannot be parsed, it logs
   * the raw response or the request and returns null.
   */
  private Long parseVenueId(String json, VenueSearchRequest request)
  {
    if (json != null)
    {
      Venue venue = ParseJSON.parseObject(json, Venue.class);
      if (venue != null)
        return venue.getId();
      else             
        Logging.appendToLog(getApplicationContext(), 
            "Could not parse venue search response: " + json);
    }
    else
    {
      Logging.appendToLog(getApplicationContext(), 
            "Venue search request returned null; request = " + request.toString());
    }

    return null;
  }
  
  // restarts monitoring through MonitRestartReceiver once an internet connection is available
  private void scheduleInternetRetry()
  {
    ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
                                       .getSystemService(CONNECTIVITY_SERVICE);
    if (manager != null)
    {
      // When the network comes up, the callback fires a broadcast to MonitRestartReceiver with the
      // YooBeeInternetEnabled action. The PendingIntent form of registerNetworkCallback needs API
      // 23, which is why each caller checks for Android M.
      NetworkRequest request = new NetworkRequest.Builder()
              .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
              .build();
      
      Intent intent = new Intent(getApplicationContext(), MonitRestartReceiver.class);
      intent.setAction("YooBeeInternetEnabled");
      // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls get a PendingIntent matching
      // the same intent, with its extras updated, rather than a new one.
      manager.registerNetworkCallback(request, 
              PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
  }
}
