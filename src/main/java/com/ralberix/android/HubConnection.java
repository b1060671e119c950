/*
 * Streams serialized measurements to a hub over a TCP or TLS socket. All socket work runs on one
 * single-thread scheduled executor, created by start. The connect task sets Handshake, opens the
 * socket, and moves to INITIATING. That transition queues a length-prefixed JSON preamble. After
 * the preamble is written, the hub's reply decides the next step: 200 gives CONNECTED and resends
 * pending buffers, and 401 gives NotAllowed and stops. While connected, each measurement is
 * written and then waits for a one-byte ack. Write failures mark the connection DISCONNECTED and
 * queue a reconnect.
 */
package com.ralberix.android;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HubConnection implements MeasurementConsumer {

    /**
     * Passed to Measurement.serialize as a flag whenever wearingMode equals this exact string.
     */
    public static String HAMM_CART_WEARINGMODE = "HAMM cart";

    private long mobileId;
    private String deviceId = null;
    private ScheduledExecutorService executor;
    private YooBeeConfiguration configuration;
    private boolean started = false;
    /**
     * Measurement buffers written or queued while connected but not yet acked, oldest first.
     * readAck removes the head, and resendPending trims the list after a reconnect.
     */
    private List<ByteBuffer> unackedBuffers = new ArrayList<>();
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener statusListener;

    private final Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The status passes through Handshake even on reconnect. writeBuffer checks for
                // this, so a failing write does not queue a second reconnect while one is already
                // running.
                setConnectionStatus(ConnectionStatus.Handshake);
                if(socket != null) socket.close();
                if(configuration.useSSL()){
                    if (!configuration.allowUntrustedSSLCerts()) {
                        socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(
                                configuration.getHubHost(),
                                configuration.getHubPort()
                        );
                    } else {
                        socket = (SSLSocket) ((TrustAllSocketFactory) TrustAllSocketFactory.getInstance())
                                .openSocket(configuration.getHubHost(), configuration.getHubPort());
                    }
                    socket.setTcpNoDelay(true);
                    ((SSLSocket)socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
                        @Override
                        public void handshakeCompleted(HandshakeCompletedEvent event) {
                            setConnectionStatus(ConnectionStatus.INITIATING);
                        }
                    });
                    ((SSLSocket)socket).startHandshake();
                } else {
                    socket = new Socket(
                            configuration.getHubHost(),
                            configuration.getHubPort()
                    );
                    socket.setSoTimeout(10000);
                    setConnectionStatus(ConnectionStatus.INITIATING);
                }
            } catch (IOException e) {
                int seconds = 3;
                Log.e("HubConnection", String.format("Failed to open channel, retrying in %d " +
                        "seconds", seconds), e);
                // On an I/O failure, the connect task reschedules itself on the same executor
                // every 3 seconds until it succeeds or stop shuts the executor down.
                executor.schedule(connectRunnable, seconds, TimeUnit.SECONDS);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }
        }
    };

    private Socket socket;

    private Integer movementModelVersion = null;
    private String wearingMode = null;

    @Override
    public long getMobileId() {
        return mobileId;
    }

    @Override
    public Map<String, Long> getAllTypeIds() {
        return new HashMap<>();
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    private void setConnectionStatus(ConnectionStatus status) {
        // Repeating the current status is a no-op, so the preamble and listener fire only on real
        // transitions. The preamble is queued before the listener hears about INITIATING.
        if(connectionStatus != status) {
            Log.i("HubConnection", "Connection status changed : " + connectionStatus + " -> " +
                    status);
            connectionStatus = status;
            if(status == ConnectionStatus.INITIATING) {
                sendPreamble();
            }
            if(statusListener != null) {
                statusListener.connectionStatusChanged(status);
            }
        }
    }

    public void setConnectionStatusListener(ConnectionStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public boolean isReady() {
        return connectionStatus == ConnectionStatus.CONNECTED;
    }

    @Override
    public void start() {
        if(started)
            return;
        started = true;
        // A fresh executor is created on each start, because stop shuts down the previous one with
        // shutdownNow.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.submit(connectRunnable);
    }

    public void setMovementModelVersion(int movementModelVersion) {
        this.movementModelVersion = movementModelVersion;
    }

    public void setWearingMode(String wearingMode) {
        this.wearingMode = wearingMode;
    }

    private void sendPreamble() {
        String preambleJson = createPreamble().toString();
        // Frame layout is a 4-byte big-endian length followed by the JSON bytes. For example, a
        // 120-byte JSON gives a 124-byte buffer whose first int is 120. flip resets the position,
        // but writeBuffer sends the whole backing array anyway.
        ByteBuffer preamble = ByteBuffer.allocate(preambleJson.getBytes().length + 4);
        preamble.putInt(preambleJson.getBytes().length);
        preamble.put(preambleJson.getBytes());
        preamble.flip();

        // Tagged INITIATING, so it is not added to unackedBuffers and is dropped if the status has
        // moved on by the time it runs.
        enqueueBuffer(preamble, ConnectionStatus.INITIATING);
    }

    protected JSONObject createPreamble() {
        Map<String, Object> data = new HashMap<>();
        String macAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
        // The first preamble fixes deviceId to the Bluetooth address unless setId was called
        // earlier. Later preambles reuse it.
        if(deviceId == null) {
            deviceId = macAddress;
        }
        data.put("id", deviceId);
        data.put("type", "phone");
        data.put("model", Build.DEVICE);
        data.put("os-type", "Android");
        data.put("sdk-version", Integer.toString(Build.VERSION.SDK_INT));
        data.put("os-version", Build.VERSION.RELEASE);
        data.put("radio", Build.getRadioVersion());
        data.put("build-number", Build.FINGERPRINT);
        data.put("serial-number", Build.SERIAL);
        data.put("bluetooth-mac", macAddress);
        data.put("oauth-token", configuration.getOAuthToken());
        data.put("protocol", "v1.3");
        // The optional keys appear only after their setters have been called.
        if(movementModelVersion != null ) {
            data.put("movement-model-version", movementModelVersion);
        }
        if(wearingMode != null) {
            data.put("wearing-mode", wearingMode);
        }
        return new JSONObject(data);
    }

    @Override
    public void stop() {
        if(!started)
            return;
        started = false;
        if(!executor.isShutdown()) {
            // Teardown runs as a task on the executor, after any work already queued. A NotAllowed
            // status is kept, so listeners still see why the connection ended.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if(connectionStatus != ConnectionStatus.NotAllowed) {
                        setConnectionStatus(ConnectionStatus.DISCONNECTED);
                    }

                    try {
                        if(socket != null)
                            socket.close();
                        socket = null;
                    } catch (IOException e) {

                    }

                    executor.shutdownNow();
                }
            });
        }
    }

    @Override
    public void setConfiguration(YooBeeConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void consume(Measurement measurement) {
        if(!isReady())
            return;
        Log.d("HubConnection", "Consuming Measurement");

        // Measurements are tagged CONNECTED, so each is tracked as unacked and is skipped at write
        // time if the connection has dropped meanwhile.
        ConnectionStatus status = ConnectionStatus.CONNECTED;
        enqueueBuffer(measurement.serialize(HAMM_CART_WEARINGMODE.equals(wearingMode)), status);
    }

    private void enqueueBuffer(final ByteBuffer buffer, final ConnectionStatus status) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if(status == ConnectionStatus.CONNECTED) {
                    // Recorded before the write, so a buffer whose write fails stays pending for
                    // resendPending.
                    unackedBuffers.add(buffer);
                }
                writeBuffer(buffer, status);
            }
        });
    }

    private void writeBuffer(ByteBuffer buffer, ConnectionStatus status) {
        try{
            try {
                Log.i("HubConnection", "Trying to send communication packet");
                // A buffer queued under an earlier status is not written. If it was a measurement,
                // it stays in unackedBuffers.
                if(connectionStatus == status) {
                    socket.getOutputStream().write(buffer.array());
                    if(connectionStatus == ConnectionStatus.INITIATING) {
                        // Reads happen synchronously on the executor thread, so the next queued
                        // buffer waits until this reply or ack has arrived.
                        readHandshakeResponse();
                    } else if(connectionStatus == ConnectionStatus.CONNECTED) {
                        readAck();
                    }
                }
            } catch (IOException e) {
                // If the status is already DISCONNECTED or Handshake, a reconnect is already under
                // way or not wanted, so nothing more is queued.
                if(connectionStatus != ConnectionStatus.DISCONNECTED && connectionStatus !=
                        ConnectionStatus.Handshake) {
                    setConnectionStatus(ConnectionStatus.DISCONNECTED);
                    Log.e("HubConnection", "Failed to write buffers, reopening connection", e);
                    executor.submit(connectRunnable);
                }
            }
        } catch (Exception e2) {
            Log.e("HubConnection", "Unknown exception: ", e2);
        }
    }

    private void readAck() throws IOException {
        try {
            byte[] ack = new byte[1];
            // The ack's value is not inspected. Any single byte counts, while end of stream counts
            // as failure.
            if (socket.getInputStream().read(ack) < 0) {
                throw new IOException("Connection closed before the ack");
            }
            if(!unackedBuffers.isEmpty()) {
                unackedBuffers.remove(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(connectionStatus != ConnectionStatus.DISCONNECTED) {
                Log.i("HubConnection", "Failed to read ack, reopening connection", e);
            }
            throw e;
        }
    }

    private void readHandshakeResponse() {
        ByteBuffer prefix = ByteBuffer.allocate(4);
        try {
            byte[] sizePrefix = new byte[4];
            new DataInputStream(socket.getInputStream()).readFully(sizePrefix);
            prefix.put(sizePrefix);
            prefix.flip();

            // The reply uses the same framing as the preamble. For example, prefix bytes 00 00 00
            // 2A announce a 42-byte JSON body, read fully before parsing.
            byte[] data = new byte[prefix.getInt()];
            new DataInputStream(socket.getInputStream()).readFully(data);

            handleResponse(new String(data));
        } catch (IOException e) {
            e.printStackTrace();
            setConnectionStatus(ConnectionStatus.DISCONNECTED);
            executor.submit(connectRunnable);
        }
    }

    private void handleResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int responseStatus = json.getInt("status");
            // mobile-id is taken from any reply that carries it, whatever its status.
            if(json.has("mobile-id")) {
                mobileId = json.getLong("mobile-id");
            }
            switch (responseStatus) {
                case 200:
                    setConnectionStatus(ConnectionStatus.CONNECTED);
                    // This runs inside writeBuffer on the executor thread, so resent buffers go
                    // out synchronously before any newly queued measurement.
                    resendPending();
                    break;
                case 401:
                    setConnectionStatus(ConnectionStatus.NotAllowed);
                    // stop only queues its teardown task, which runs after the current write task
                    // finishes. Any status other than 200 or 401 leaves the connection in
                    // INITIATING.
                    stop();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Resends only the last five unacknowledged buffers.
    private void resendPending() {
        List<ByteBuffer> buffers = new ArrayList<>(unackedBuffers);
        unackedBuffers.clear();
        int count = 5;
        // For example, 8 pending buffers give a skip of 3, so indexes 3 to 7 are kept and written.
        // The older ones are dropped from tracking.
        int skip = Math.max(0, buffers.size() - count);
        for (int i = skip; i < buffers.size(); i++) {
            ByteBuffer buffer = buffers.get(i);
            unackedBuffers.add(buffer);
            if(connectionStatus == ConnectionStatus.CONNECTED) {
                writeBuffer(buffer, ConnectionStatus.CONNECTED);
            }
        }
    }
}
