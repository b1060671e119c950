/*
 * Builds a profile from user, domain, port, password and auto-registration. Its sip: URI leaves
 * out port 5060.
 */
package android.net.sip;

/** Stand-in for android.net.sip.SipProfile (not in android-all 35): the members the app calls. */
public class SipProfile {
    private final String user;
    private final String domain;
    private final int port;
    final String password;
    final boolean autoRegistration;

    private SipProfile(Builder b) {
        user = b.user;
        domain = b.domain;
        port = b.port;
        password = b.password;
        autoRegistration = b.autoRegistration;
    }

    public String getUriString() {
        return "sip:" + user + "@" + domain + (port == 5060 ? "" : ":" + port);
    }

    public static class Builder {
        private final String user;
        private final String domain;
        private int port = 5060;
        private String password;
        private boolean autoRegistration = true;

        public Builder(String user, String serverDomain) {
            this.user = user;
            this.domain = serverDomain;
        }

        public Builder setPort(int port) {
            if (port < 1 || port > 65535) throw new IllegalArgumentException("incorrect port number: " + port);
            this.port = port;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setAutoRegistration(boolean flag) {
            autoRegistration = flag;
            return this;
        }

        public SipProfile build() {
            return new SipProfile(this);
        }
    }
}
