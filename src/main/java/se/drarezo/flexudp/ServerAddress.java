package se.drarezo.flexudp;

import android.net.Uri;
import android.util.Base64;

import java.util.List;

public class ServerAddress {
    private String hostName;
    private int port;
    private String serverId;
    private NetworkFilter networkFilter;

    public ServerAddress(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
        // Leaves networkFilter null, so ServerList.selectNextServerForNetwork never picks an
        // address built this way.
        this.serverId = null;
    }

    public ServerAddress(String hostName, int port, String serverId, NetworkFilter networkFilter) {
        this.hostName = hostName;
        this.port = port;
        this.serverId = serverId;
        this.networkFilter = networkFilter;
    }

    public String getServerId() {
        return this.serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Decodes serverId as base64. A missing id and text that is not valid base64 both give null,
     * so null covers both cases.
     */
    public byte[] getServerIdBytes() {
        if (serverId == null) {
            return null; // No server ID available
        }
        try {
            return Base64.decode(serverId, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public NetworkFilter getNetworkFilter() {
        return networkFilter;
    }

    public static ServerAddress parseUrl(String url) {
        if (url.startsWith("udp://")) {
            Uri uri = Uri.parse(url);
            List<String> pathSegments = uri.getPathSegments();
            // Only the first path segment is used; later segments are ignored.
            String networkDenyHint = null;
            if (pathSegments.size() > 0) {
                networkDenyHint = pathSegments.get(0);
            }

            // Uri.getPort returns -1 when the URI has no port, which falls back to 50080.
            int port = uri.getPort() != -1 ? uri.getPort() : 50080;
            return new ServerAddress(uri.getHost(), port, networkDenyHint, new NetworkFilter(uri));

        } else {
            // Example: "h:6000:id" splits into three parts, giving host h, port 6000, server id
            // "id" and no filter. A non-numeric port throws NumberFormatException from parseInt,
            // and five or more parts reach the exception below.
            String[] parts = url.split(":");

            if (parts.length == 1) {
                return new ServerAddress(parts[0], 50080, null, null);
            } else if (parts.length == 2) {
                return new ServerAddress(parts[0], Integer.parseInt(parts[1]), null, null);
            } else if (parts.length == 3) {
                return new ServerAddress(parts[0], Integer.parseInt(parts[1]), parts[2], null);
            } else if (parts.length == 4) {
                return new ServerAddress(parts[0], Integer.parseInt(parts[1]), parts[2], NetworkFilter.Companion.parse(parts[3]));
            } else {
                throw new IllegalArgumentException("Invalid URL format");
            }
        }
    }

    /**
     * Writes host and port only, so parsing the result gives back neither the server id nor the
     * filter.
     */
    public String toUrl() {
        return hostName + ":" + port;
    }

    @Override
    public String toString() {
        // When a server id is present, the host is labelled as the proxy.
        return serverId != null ?
                "ServerAddress [proxy=" + hostName + ", port=" + port + ", server=" + serverId + "]" :
                "ServerAddress [hostName=" + hostName + ", port=" + port + "]";
    }
}
