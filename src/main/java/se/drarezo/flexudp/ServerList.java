/*
 * Keeps an ordered list of servers plus a cursor, currentServer, that names the one in use.
 * getCurrentServer clamps the cursor into range before reading. selectNextServer rotates through
 * every server in turn. selectNextServerForNetwork moves only to a server whose NetworkFilter
 * matches the given context.
 */
package se.drarezo.flexudp;

import java.util.ArrayList;

public class ServerList extends ArrayList<ServerAddress> {

    private int currentServer = 0;

    /**
     * Pulls a stale cursor back into range, for example to the last index after items are removed.
     * An empty list throws IllegalArgumentException instead.
     */
    private void validateServerIndex() {
        if (size() == 0) {
            throw new IllegalArgumentException("No servers available");
        }
        if (currentServer >= size()) {
            currentServer = size() - 1;
        }
        if (currentServer < 0) {
            currentServer = 0;
        }
    }

    public ServerAddress getCurrentServer() {
        validateServerIndex();
        return get(currentServer);
    }

    public void addServer(ServerAddress address) {
        add(address);
    }

    /**
     * On an empty list the cursor wraps to 0, and validateServerIndex then throws.
     */
    public void selectNextServer() {
        this.currentServer++;
        if (this.currentServer >= size()) {
            this.currentServer = 0;
        }

        validateServerIndex();
    }

    public int getNumberOfServers() {
        return size();
    }

    /**
     * Searches from after the cursor to the end, then from 0 up to and including the cursor, so
     * the current server is tried last. With three servers and the cursor at 1, the order is 2, 0,
     * 1. Servers without a filter are skipped, and on false the cursor is unchanged.
     */
    public boolean selectNextServerForNetwork(NetworkContext context) {
        for (int i = currentServer + 1; i < size(); i++) {
            ServerAddress serverAddress = get(i);
            NetworkFilter networkFilter = serverAddress.getNetworkFilter();
            if (networkFilter != null && networkFilter.matchesContext(context)) {
                this.currentServer = i;
                return true;
            }
        }

        for (int i = 0; i < currentServer + 1 && i < size(); i++) {
            ServerAddress serverAddress = get(i);
            NetworkFilter networkFilter = serverAddress.getNetworkFilter();
            if (networkFilter != null && networkFilter.matchesContext(context)) {
                this.currentServer = i;
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentServerValidForNetwork(NetworkContext context) {
        ServerAddress serverAddress = this.getCurrentServer();
        if (serverAddress.getNetworkFilter() != null) {
            return serverAddress.getNetworkFilter().matchesContext(context);
        }
        // A server with no filter counts as not valid for any network.
        return false;
    }
}
