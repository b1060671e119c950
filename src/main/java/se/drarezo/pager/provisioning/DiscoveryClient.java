/*
 * Finds a server for the pager and answers its provisioning requests, all over UDP. start blocks
 * its caller while it launches several sender threads: proxy-mediated discovery in normal mode,
 * and, when Wi-Fi is connected, a multicaster, one or two /24 subnet scanners and a DNS lookup.
 * Most requests go out through the shared FlexUdpSocket, whose listener gets the replies; the
 * multicaster uses its own socket. A DiscoveryResponse sets the volatile isStopping flag, which
 * every sender thread checks before its next send. The VerificationCode preference is cleared at
 * each start and read again whenever a request or provisioning reply is built.
 */
package se.drarezo.pager.provisioning;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.flexudp.FlexUdpSocket;
import se.drarezo.flexudp.IFlexUdpSocketListener;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.ProxyAddressProvider;
import se.drarezo.utils.InetAddressUtils;

/**
 * A single instance is shared, so the started and finished flags and the listener registration
 * belong to the whole app.
 */
@Singleton
public class DiscoveryClient {
    private final FlexClientProvider flexClientProvider;
    private final ProxyAddressProvider proxyAddressProvider;

    /**
     * Called on the shared socket's receive path once a DiscoveryResponse has arrived; by then the
     * search has already been told to stop.
     */
    public interface IServerDiscoveryListener {
        void foundServer(InetAddress serverAddress, int serverPort, HashMap<String, String> responseData);
    }
    /**
     * The boolean result decides whether the reply sent back to the requesting server says OK or
     * FAIL.
     */
    public interface IProvisioningListener {
        boolean provisioningRequest(InetAddress serverAddress, int serverPort, HashMap<String, String> responseData);
    }

    private static final String TAG = "DiscoveryClient";

    /**
     * Supplies both the Wi-Fi connection info that decides whether the local search runs and the
     * multicast lock held while it runs.
     */
    private final WifiManager wifiManager;
    private final Application context;
    private boolean isStarted = false;
    /**
     * Volatile because it is written from the socket listener and read by the sender threads
     * without locking.
     */
    private volatile boolean isStopping = false;
    private boolean isFinished = false;

    /**
     * Created and closed inside the multicaster thread only; it is separate from the shared
     * FlexUdpSocket that carries unicast traffic.
     */
    private MulticastSocket socket;
    private WifiManager.MulticastLock multicastLock;
    private IProvisioningListener provisioningListener;
    private IServerDiscoveryListener serverDiscoveryListener;
    /**
     * Loaded in the constructor and loaded again at each start, where the stored verification code
     * is also cleared.
     */
    private SharedPreferences prefs;

    /**
     * Registered on the shared FlexUdpSocket, so it only sees packets that this class's recognizer
     * accepts.
     */
    private final IFlexUdpSocketListener flexListener = new IFlexUdpSocketListener() {
        @Override
        public boolean recognizesPacket(DatagramPacket packet) {
            // Shorter packets are rejected so that the decoder can safely skip the four signature
            // bytes.
            if (packet.getLength() < 4) {
                return false;
            }
            // The check matches the four-byte signature that PacketEncoder puts in front of every
            // message, reading from index 0 of the backing array.
            byte[] b = packet.getData();
            if (b[0] != (byte)0xff) {
                return false;
            }
            if (b[1] != 0x00) {
                return false;
            }
            if (b[2] != 0x00) {
                return false;
            }
            return b[3] == 0x00;
        }

        @Override
        public void handlePacket(DatagramPacket packet) {
            InetAddress remoteAddress = packet.getAddress();
            int remotePort = packet.getPort();
            Log.d(TAG, "IPAddress : " + remoteAddress.toString());
            Log.d(TAG, " Port : " + Integer.toString(remotePort));
            try {
                // Throws if any non-empty line lacks a colon or has a key shorter than three
                // characters; the catch below logs that and drops the packet.
                HashMap<String, String> responseData = PacketDecoder.DecodeKeyValuePairs(packet.getData(), packet.getLength());

                String type = responseData.get("Type");
                if (type != null) {
                    // Setting the stop flag before calling the listener lets every sender thread
                    // end at its next check.
                    if (type.equals("DiscoveryResponse")) {
                        stopSearching();
                        if (serverDiscoveryListener != null) {
                            serverDiscoveryListener.foundServer(remoteAddress, remotePort, responseData);
                        }
                    }
                    if (type.equals("ProvisioningRequest")) {
                        if (provisioningListener != null) {
                            // The code is read before the listener runs, so the reply carries the
                            // value stored at that moment.
                            String verificationCode = prefs.getString("VerificationCode", "");
                            boolean accepted = provisioningListener.provisioningRequest(remoteAddress, remotePort, responseData);
                            // The reply goes back to the address and port the request came from,
                            // over the shared socket instead of the multicast one.
                            byte[] reply = PacketEncoder.getProvisioningResponse(verificationCode, accepted);
                            flexClientProvider.getSocket().send(new DatagramPacket(reply, reply.length, remoteAddress, remotePort));
                        }
                    }
                }
            } catch (PacketDecodingException | IOException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };

    @Inject
    public DiscoveryClient(WifiManager wifiManager, FlexClientProvider flexClientProvider, Application context, ProxyAddressProvider proxyAddressProvider) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.flexClientProvider = flexClientProvider;
        this.proxyAddressProvider = proxyAddressProvider;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isStarted() {
        return this.isStarted;
    }

    /**
     * Returns null when Wi-Fi is switched off or reports address 0, meaning it is not associated;
     * start then skips all local-network discovery.
     */
    private WifiInfo getWifiConnection() {
        if (!wifiManager.isWifiEnabled()) {
            Log.d(TAG, "WiFi is not enabled.");
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

         if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
            Log.d(TAG, "We don't seem to be connected on WiFi.");
            return null;
        }

        return wifiInfo;
    }

    public void setProvisioningListener(IProvisioningListener listener){
        this.provisioningListener = listener;
    }

    public void setServerDiscoveryListener(IServerDiscoveryListener serverDiscoveryListener){
        this.serverDiscoveryListener = serverDiscoveryListener;
    }

    /**
     * Allowed only when no discovery has begun or the last one has finished; calling it while
     * start is still running throws.
     */
    public void reset() throws Exception {
        if (!this.isStarted || this.isFinished) {
            this.isStarted = false;
            this.isFinished = false;
            Log.d(TAG, "Client reset");
            return;
        }
        throw new Exception("Can't reset the discovery client because a discovery is in progress");
    }

    private void ensureListenerIsRegistered() {
        Log.d(TAG, "Registering response receiver...");
        FlexUdpSocket socket = flexClientProvider.getSocket();
        // Removing the listener before adding it means a second start does not register it again
        // on top of the first.
        socket.removeListener(flexListener);
        socket.addListener(flexListener);
    }

    /**
     * Blocks until every launched thread ends, so call it off the UI thread; mode 0 adds proxy
     * discovery, while mode 1 or any other value runs the local methods only.
     */
    public void start(int mode) {
        this.isStarted = true;
        this.isStopping = false;
        ensureListenerIsRegistered();
        ArrayList<Thread> threads = new ArrayList<>();

        // Clears any earlier verification code, so the first requests of each run go out without a
        // VerificationCode line.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("VerificationCode", "");
        edit.commit();

        switch (mode) {
            case DISCOVERY_MODE_NORMAL:
                // Proxy-mediated discovery does not require a WiFi connection.
                threads.add(launchMediatedDiscovery(proxyAddressProvider.getProxies()));
                break;
            case DISCOVERY_MODE_LOCAL:
                // Don't use proxy-mediated discovery
                break;
        }

        WifiInfo wifiInfo = getWifiConnection();
        if (wifiInfo != null) {
            Log.d(TAG, "Getting Multicast Lock...");
            multicastLock = wifiManager.createMulticastLock("LanDiscoveryClient");
            // Held for the whole search and released only after every thread has joined.
            multicastLock.acquire();

            // WifiInfo.getIpAddress() returns the address in little-endian order; convert it to
            // network byte order.
            byte[] byteNetworkAddress = ipToBytes(wifiInfo.getIpAddress());
            try {
                InetAddress inetAddress = InetAddress.getByAddress(byteNetworkAddress);
                Log.d(TAG, "We have a WiFi connection, IP: " + inetAddress.toString());
            } catch (UnknownHostException ignore) {
                Log.d(TAG, "IP address could not be parsed");
            }

            Log.d(TAG, "Launching multicaster...");
            threads.add(launchMulticaster());
            Log.d(TAG, "Launching scanner...");
            threads.add(launchScanner(byteNetworkAddress));
            try {
                // getIPAddress returns the first non-loopback IPv4 address it finds; if that
                // address differs from the Wi-Fi one, its /24 is scanned in addition.
                InetAddress ia = getIPAddress();
                if (ia != null && !ia.equals(InetAddress.getByAddress(byteNetworkAddress))) {
                    Log.d(TAG, "The IP address of the Wifi connection is different than our primary connection - this could mean that we have a VPN or Ethernet too - we'll scan it, too.");
                    byte[] addr = ia.getAddress();
                    threads.add(launchScanner(addr));
                }
            } catch (UnknownHostException ignored) {
            }
            Log.d(TAG, "Launching DNS based discovery...");
            threads.add(launchDnsDiscovery());
        }

        Log.d(TAG, "Waiting for discovery threads to finish...");
        try {
            // If the wait is interrupted, the remaining threads are no longer awaited, but the
            // lock is still released and isFinished is still set.
            for (Thread thread : threads){
                thread.join();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted");
        }

        Log.d(TAG, "Releasing multicast lock");
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        this.isFinished = true;
    }

    private void stopSearching() {
        this.isStopping = true;
    }

    /**
     * Reuses the discovery request format, so it carries the current verification code and also
     * obeys the discoveryServer override.
     */
    public void sendKeepAlive(InetAddress serverAddress, int serverPort) {
        try {
            DatagramPacket datagramPacket = constructDiscoveryRequest(serverAddress, serverPort);
            Log.d(TAG, "Sending packet to " + serverAddress.toString() + "...");
            flexClientProvider.getSocket().send(datagramPacket);
        } catch (IOException ignored) { }
    }

    /**
     * Builds a fresh packet from the stored code on each call, so a code that changes mid-search
     * shows up in later requests.
     */
    private DatagramPacket constructDiscoveryRequest(InetAddress receiverAddress, int receiverPort) {
        String verificationCode = prefs.getString("VerificationCode", "");
        byte[] data = PacketEncoder.getDiscoveryRequest(verificationCode);
        // Setting "discoveryServer" (ip:port, e.g. a test server) takes every request in place of the searched address.
        String server = prefs.getString("discoveryServer", "");
        if (!server.isEmpty()) {
            int colon = server.lastIndexOf(':');
            return new DatagramPacket(data, data.length, new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
        }
        return new DatagramPacket(data, data.length, receiverAddress, receiverPort);
    }

    /**
     * Sends up to ten requests to the group, one second apart, and stops early once isStopping is
     * set; the socket is closed on every exit from the loop.
     */
    private Thread launchMulticaster() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress group = InetAddress.getByName("239.22.22.22");
                    socket = new MulticastSocket(50082);
                    try {
                        // A TTL of 3 lets the packets cross at most a few router hops beyond the
                        // local network.
                        socket.setTimeToLive(3);
                        for (int i = 0; i < 10; i++) {
                            if (isStopping) {
                                break;
                            }
                            DatagramPacket d = constructDiscoveryRequest(group, 50082);
                            Log.d(TAG, "Sending packet...");
                            socket.send(d);
                            Log.d(TAG, "Packet sent...");
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException ignored) {
                    } finally {
                        socket.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Multicast discovery failed with exception.", e);
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Sends one request to each host .1 through .254 of the given address's /24 on port 50080, 20
     * ms apart, which is about five seconds for a full pass.
     */
    private Thread launchScanner(byte[] byteNetworkAddress) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] requestAddressBytes = Arrays.copyOf(byteNetworkAddress, 4);
                for (int i = 1; i < 255; i++) {
                    if (isStopping) {
                        break;
                    }

                    requestAddressBytes[3] = (byte)i;
                    try {
                        InetAddress receiverAddress = InetAddress.getByAddress(requestAddressBytes);
                        DatagramPacket request = constructDiscoveryRequest(receiverAddress, 50080);
                        Log.d(TAG, "Sending packet to " + receiverAddress.toString() + "...");
                        flexClientProvider.getSocket().send(request);
                        // Give the LAS server time to reply if it's there.
                        Thread.sleep(20);
                    } catch (IOException | InterruptedException ignored) { }
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Makes up to three attempts to resolve server.las; a failed lookup throws and is caught, so
     * the next attempt follows at once without the one-second wait.
     */
    private Thread launchDnsDiscovery() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int retry = 1; retry <= 3; retry++) {
                    if (isStopping) {
                        break;
                    }
                    try {
                        InetAddress serverAddress = InetAddress.getByName("server.las");
                        if (serverAddress == null) {
                            Log.i(TAG, "Could not find hostname server.las. Attempt " + retry);
                        } else {
                            DatagramPacket d = constructDiscoveryRequest(serverAddress, 50080);
                            Log.d(TAG, "Sending packet to server.las = "+ serverAddress.toString()
                                    + "...");
                            flexClientProvider.getSocket().send(d);
                            // Wait for one second to let the server react
                            Thread.sleep(1000);
                        }
                    } catch (IOException | InterruptedException ignored) {
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Sends three rounds of requests to every proxy address, one second apart; an empty array
     * sends nothing, and isStopping ends each round before its next send.
     */
    private Thread launchMediatedDiscovery(InetAddress[] ccServers) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int retry = 1; retry <= 3; retry++) {
                    for (int i=0;i<ccServers.length;i++) {
                        // This break leaves only the inner loop, but later rounds break at once
                        // too because the flag stays set.
                        if (isStopping) {
                            break;
                        }

                        try {
                            InetAddress serverAddress = ccServers[i];
                            DatagramPacket d = constructDiscoveryRequest(serverAddress, 50080);
                            Log.d(TAG, "Sending packet to proxy " + serverAddress.toString()
                                    + "...");
                            flexClientProvider.getSocket().send(d);
                            Thread.sleep(1000);
                        } catch (IOException | InterruptedException ignored) {
                        }
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or enumeration throws.
     */
    public static InetAddress getIPAddress() {
        try {
            for (Iterator<NetworkInterface> iterateNetworkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); iterateNetworkInterfaces.hasNext(); ) {
                NetworkInterface networkInterface = iterateNetworkInterfaces.next();
                for (Iterator<InetAddress> iterateAddresses = Collections.list(networkInterface.getInetAddresses()).iterator(); iterateAddresses.hasNext(); ) {
                    InetAddress inetAddress = iterateAddresses.next();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress;
                    }
                }
            }
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Takes the least significant byte first: 0x2501A8C0 becomes {0xC0, 0xA8, 0x01, 0x25}, which
     * is 192.168.1.37.
     */
    private byte[] ipToBytes(int ip) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (ip);
        bytes[1] = (byte) (ip >> 8);
        bytes[2] = (byte) (ip >> 16);
        bytes[3] = (byte) (ip >> 24);
        return bytes;
    }

    /**
     * These values must match the mode numbers that callers pass to start.
     */
    private static final int DISCOVERY_MODE_NORMAL = 0;
    private static final int DISCOVERY_MODE_LOCAL = 1;
}
