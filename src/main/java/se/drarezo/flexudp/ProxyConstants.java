/*
 * Holds the int error codes for proxy registration, the one-byte request and response type codes,
 * and the four-byte signatures for registration request and response packets.
 */
package se.drarezo.flexudp;

public class ProxyConstants {

    /**
     * Error codes are ints, while the message type codes below are single bytes.
     */
    public static final int RegistrationErrorNone = 0;
    public static final int ServerIdUnknown = 1;
    public static final int ServiceUnavailable = 2;
    public static final int OwnershipContention = 3;
    public static final int OwnershipRefuted = 4;

    public static final byte ProxyRegistrationRequest = 0;
    public static final byte ProxyRegistrationResponse = 1;

    public static final byte[] ProxyRegistrationRequestSignature = {(byte) 0xff, (byte) 0x01, (byte) 0x00, (byte) 0x00};
    public static final byte[] ProxyRegistrationResponseSignature = {(byte) 0xff, (byte) 0x01, (byte) 0x00, (byte) 0x01};

}
