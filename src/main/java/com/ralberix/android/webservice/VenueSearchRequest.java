/*
 * Collects beacon MAC addresses, iBeacon ids and an optional GPS coordinate, and turns them into a
 * venue-search URL. It can also run that search synchronously on the calling thread. The inputs
 * are kept in sets, so duplicates collapse. url() can be used on its own, as Venues does when it
 * hands the URL to HttpGetTask. execute() builds the URL, performs an authenticated GET, and
 * records the status code and failure flag that httpReponseCode and requestFailed report
 * afterwards.
 */
package com.ralberix.android.webservice;

import android.text.TextUtils;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.impl.IBeaconId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class VenueSearchRequest {

    private Set<String> macAddresses;
    private Set<IBeaconId> iBeaconIds;
    /**
     * Only latitude is checked when building the query, so a latitude set with a null longitude
     * produces "longitude=null".
     */
    private Double latitude, longitude;
    private int httpResponseCode;
    private boolean requestFailed;


    {
        this.macAddresses = new HashSet<String>();
        this.iBeaconIds = new HashSet<IBeaconId>();
        this.httpResponseCode = 0;
        this.requestFailed = false;
    }

    public VenueSearchRequest() {
    }

    public void addMacAddresses(Collection<String> macAddresses) {
        this.macAddresses.addAll(macAddresses);
    }

    public void addIBeaconIds(Collection<IBeaconId> iBeaconIds) {
        this.iBeaconIds.addAll(iBeaconIds);
    }

    public void setGpsCoordinate(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    /**
     * Blocks on network I/O, so on Android it must not run on the main thread. It returns the body
     * for 2xx, "" for other statuses and null after an IOException. The IllegalStateException from
     * url() is not caught and reaches the caller.
     */
    public String execute(YooBeeConfiguration configuration) {
        HttpURLConnection urlConnection = null;
        try {
            String venueRequestUrl = url(configuration);

            StringBuilder result = new StringBuilder();
            URL url = new URL(venueRequestUrl);

            // Create a suitable URL connection depending on the protocol
            if("https".equalsIgnoreCase(url.getProtocol())){
                urlConnection = (HttpsURLConnection) url.openConnection();
            }else{
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setRequestProperty("Authorization", "Bearer " + configuration.getOAuthToken());

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_OK && urlConnection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                result = readResponse(urlConnection);
            }

            httpResponseCode = urlConnection.getResponseCode();

            return result.toString();
        } catch (IOException e) {
            requestFailed = true;
        } finally {
            if(urlConnection != null)
            urlConnection.disconnect();
        }
        return null;
    }

    public String url(YooBeeConfiguration configuration) {
        // Filters are joined with "&" in a fixed order: MACs, then iBeacons, then GPS. MACs {a,b}
        // with latitude 1.5 and longitude 2.5 give "beacon-mac-id=a,b&latitude=1.5&longitude=2.5",
        // where the MAC order follows HashSet iteration. iBeacon ids are joined through their
        // toString.
        if (macAddresses.isEmpty() && iBeaconIds.isEmpty() && latitude == null)
            throw new IllegalStateException("No data configured for venue search");
        String filters = "";
        if (!macAddresses.isEmpty()) {
            filters = "beacon-mac-id=" + TextUtils.join(",", macAddresses);
        }
        if (!iBeaconIds.isEmpty()) {
            if (!filters.isEmpty())
                filters += "&";
            filters += "beacon-uuid=" + TextUtils.join(",", iBeaconIds);
        }
        if (latitude != null) {
            if (!filters.isEmpty())
                filters += "&";
            filters += "latitude=" + latitude +"&longitude=" + longitude;
        }

        ServiceUrls urls = new ServiceUrls(configuration);
        return urls.getVenueSearchUrl() + filters;
    }

    public int httpReponseCode(){
        return httpResponseCode;
    }

    public boolean requestFailed() {
        return requestFailed;
    }

    private static StringBuilder readResponse(HttpURLConnection urlConnection) throws IOException {
        StringBuilder result;
        String line;
        result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        return result;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("VenueSearchRequest{");
        builder.append("macAddresses=");
        int i=0;
        for(String addr : macAddresses){
            builder.append(addr);
            if(i != macAddresses.size()-1)
                builder.append(",");
            i++;
        }
        builder.append(", iBeaconIds=");
        i=0;
        for(IBeaconId id : iBeaconIds){
            builder.append(id.getMajor());
            builder.append("/");
            builder.append(id.getMinor());
            if(i != iBeaconIds.size()-1)
                builder.append(",");
            i++;
        }
        builder.append(", gpsLatitude=");
        builder.append(latitude);
        builder.append(", gpsLongitude=");
        builder.append(longitude);
        builder.append("}");
        return builder.toString();
    }
}
