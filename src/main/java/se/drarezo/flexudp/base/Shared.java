/*
 * Collects protocol constants, such as buffer and packet size limits, the standard port, poll
 * bounds and resend limits, behind static getters.
 */
package se.drarezo.flexudp.base;

public class Shared {

    public static int getMaxPacketSize() {
        return MAX_PACKET_SIZE;
    }

    /**
     * Returns BUFFER_SIZE, 536, which is smaller than MAX_PACKET_SIZE.
     */
    public static int getMaxReceivedPacketSize() {
        return BUFFER_SIZE;
    }

    public static int getMinPacketSize() {
        return MIN_SIZE;
    }

    public static int getStandardPort() {
        return STD_PORT;
    }

    public static int getDefaultPoll() {
        return DEFAULT_POLL;
    }

    public static int getMaxPoll() {
        return MAX_POLL;
    }

    public static int getMinPoll() {
        return MIN_POLL;
    }

    public static long getPacketTimeout(int resentTimes) {
        // Adds one second per resend to MIN_TIMEOUT and returns milliseconds, so 0 resends gives
        // 1000 and 2 gives 3000. The float result is cast to int before widening to long.
        return (int) (1000f * (MIN_TIMEOUT + resentTimes * 1.0f));
    }

    public static int getMaxResends() {
        return MAX_RESENDS;
    }

    public static final int BUFFER_SIZE = 536;
    public static final int MAX_PACKET_SIZE = 2048;
    public static final int MIN_SIZE = 8;
    public static final int STD_PORT = 4258;
    public static final int DEFAULT_POLL = 60;
    public static final int MAX_POLL = 30 * 60;
    public static final int MIN_POLL = 15;
    public static final int MIN_TIMEOUT = 1;
    public static final int MAX_TIMEOUT = 3;
    public static final int MAX_RESENDS = 3;
}
