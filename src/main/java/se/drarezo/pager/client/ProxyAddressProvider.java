package se.drarezo.pager.client;

import android.app.Application;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.utils.DnsResolver;
import se.drarezo.utils.android.AssetLoader;

/***
 * Provides IP addresses for the proxy host names listed in the proxies.json asset.
 */
@Singleton
public class ProxyAddressProvider {
    private static final String TAG = "ProxyProvider";

    /**
     * Maps each host name to its address, filled once in the constructor.
     */
    private HashMap<String, InetAddress> proxies = new HashMap<>();

    @Inject
    public ProxyAddressProvider(Application application) {
        // A JSONException partway through keeps the entries already added and drops the rest.
        try {
            // Read the proxies.json asset file.
            String asset = AssetLoader.loadStringFromAsset(application, "proxies.json");

            // Convert the contents of the asset file in to a JSON object.
            JSONObject proxiesConfiguration = new JSONObject(asset);

            // Iterate through the properties reading in to the proxies Map.
            for(var i = 0; i < proxiesConfiguration.names().length(); ++i)
            {
                var hostname = proxiesConfiguration.names().getString(i);
                var address = proxiesConfiguration.getString(hostname);
                try {
                    // This is the static InetAddress.getByName, so the result is not limited to
                    // IPv4. A host name given instead of a literal address is resolved here.
                    proxies.put(hostname, Inet4Address.getByName(address));
                } catch(UnknownHostException ex) {
                    // A bad entry is skipped and the remaining entries still load.
                    Log.e(TAG, "Failed to parse ip address " + address);
                }
            }
        } catch(JSONException ex) {
            Log.e(TAG, "Failed to load proxies.");
        }
    }

    /**
     * Returns all the proxies as instances of InetAddress.
     * @return An array of InetAddress.
     */
    public InetAddress[] getProxies() {
        // The order follows HashMap iteration and is not specified.
        return proxies.values().toArray(new InetAddress[proxies.size()]);
    }

    /***
     * Prime the DNS resolver with fallback entries for all proxies.
     * @param resolver The DNSResolver to add all proxy entries to.
     */
    public void initializeDns(DnsResolver resolver) {
        for(var domainName : proxies.keySet()) {
            // Each configured host name becomes a fallback entry that points to its configured
            // address.
            resolver.addFallbackEntry(domainName, proxies.get(domainName));
        }
    }
}
