/*
 * Starts services of this app by class through the application context. service() returns a
 * Builder that fills one new explicit intent and starts it on send(), while startService retargets
 * an intent the caller already has.
 */
package se.drarezo.utils.android;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import javax.inject.Inject;

/**
 * Starts services of the app with explicit intents.
 */
public class IntentSender {
    private final Application context;

    @Inject
    public IntentSender(Application context) {
        this.context = context;
    }

    public Builder service(Class<?> cls) {
        return new Builder(new Intent(context, cls));
    }

    public void startService(Intent intent, Class<?> cls) {
        // setClass changes the passed intent itself, so the caller's intent keeps the new target.
        context.startService(intent.setClass(context, cls));
    }

    /**
     * This is an inner class so send() can use the outer context, and it is built only through
     * service().
     */
    public class Builder {
        private final Intent intent;

        private Builder(Intent intent) {
            this.intent = intent;
        }

        public Builder putExtra(String name, int value) {
            intent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, String value) {
            intent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, Parcelable[] value) {
            intent.putExtra(name, value);
            return this;
        }

        public Builder setAction(String action) {
            intent.setAction(action);
            return this;
        }

        /**
         * Every call starts the same intent again, so sending twice starts the service twice.
         */
        public void send() {
            context.startService(intent);
        }
    }
}
