/*
 * Builds outgoing protocol packets: the four-byte signature followed by newline-separated
 * key:value text in the platform's default charset. The receiving side accepts only packets that
 * begin with this same signature.
 */
package se.drarezo.pager.provisioning;

public class PacketEncoder {

    /**
     * Must stay equal to the bytes that DiscoveryClient's recognizer checks for, or replies will
     * not be recognized.
     */
    private static byte[] signature = new byte[] { (byte)0xff, 0x00, 0x00, 0x00 };

    public static byte[] getDiscoveryRequest(String verificationCode)
    {
        String payload = "Type:DiscoveryRequest";
        // With an empty code the request is just the single Type line.
        if (!verificationCode.isEmpty())
        {
            payload += "\nVerificationCode:" + verificationCode;
        }
        byte[] payloadBytes = payload.getBytes();

        byte[] broadcastMessage = new byte[signature.length + payloadBytes.length];
        System.arraycopy(signature, 0, broadcastMessage, 0, signature.length);
        System.arraycopy(payloadBytes, 0, broadcastMessage, signature.length, payloadBytes.length);

        return broadcastMessage;
    }

    public static byte[] getProvisioningResponse(String verificationCode, boolean success)
    {
        String result = success ? "OK" : "FAIL";
        // The reply is tagged with Type DiscoveryResponse and carries the code even when it is
        // empty, followed by a Result of OK or FAIL.
        String payload = "Type:DiscoveryResponse\nVerificationCode:" + verificationCode + "\nResult:" + result;
        byte[] payloadBytes = payload.getBytes();

        byte[] broadcastMessage = new byte[signature.length + payloadBytes.length];
        System.arraycopy(signature, 0, broadcastMessage, 0, signature.length);
        System.arraycopy(payloadBytes, 0, broadcastMessage, signature.length, payloadBytes.length);

        return broadcastMessage;
    }
}
