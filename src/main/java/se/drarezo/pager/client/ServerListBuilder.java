/*
 * Assembles the server address list for a FlexUdpConfiguration. It reads the configured
 * semicolon-separated entries, then appends five fixed relay addresses, and writes the whole array
 * in a single setServers call.
 */
package se.drarezo.pager.client;

import dagger.Reusable;

import java.util.ArrayList;

import javax.inject.Inject;

import se.drarezo.flexudp.configuration.FlexUdpConfiguration;

@Reusable
public class ServerListBuilder {

    @Inject
    public ServerListBuilder() {
    }

    public void buildServerList(FlexUdpConfiguration configuration,
                                 String deviceId,
                                 String servers,
                                 String serverAutomatic) {
        ArrayList<String> serverList = new ArrayList<>();

        // An entry of "auto" expands to serverAutomatic, unless that value is empty or already
        // appears as a substring of servers. Every other entry gets "{ServerId}" replaced with
        // deviceId. For example, with servers "auto;h:1:{ServerId}", deviceId "D7" and
        // serverAutomatic "x:2", the result starts with "x:2" followed by "h:1:D7".
        for (String s : servers.split(";")) {
            if (s.equals("auto")) {
                if (serverAutomatic.length() > 0 && !servers.contains(serverAutomatic)) {
                    serverList.add(serverAutomatic);
                }
            } else {
                s = s.replace("{ServerId}", deviceId);
                serverList.add(s);
            }
        }

        // The fixed relays always follow the configured entries, each ending in deviceId.
        serverList.add("a-1.relay-one.example:50080:" + deviceId);
        serverList.add("a-2.relay-one.example:50080:" + deviceId);
        serverList.add("a-3.relay-one.example:50080:" + deviceId);
        serverList.add("node.relay-two.example:50080:" + deviceId);
        serverList.add("demo.relay-three.example:50080:" + deviceId);
        configuration.setServers(serverList.toArray(new String[serverList.size()]));
    }
}
