/*
 * Tries to switch on the phone's mobile data through hidden platform methods reached by
 * reflection. enableDataConnectivity first calls setMobileDataEnabled on the connectivity
 * service's internal object. Only if that returns false does it try trySwitchOnData, which goes
 * through the telephony manager's internal interface. Both helpers show each outcome and each
 * caught reflection failure as a long toast and return whether the reflective calls completed, not
 * whether data is actually on.
 */
package se.drarezo.pager.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public class DataConnectivityHack {

    /**
     * Set by the members injector, and must be set before enableDataConnectivity runs; the helpers
     * take the context as a parameter instead of reading this field.
     */
    @Inject
    protected Context context;

    /**
     * Tries to enable the mobile data connection through the hidden ITelephony interface if the data state
     * isn't connected.
     *
     * @return false if the reflection failed
     */
    private boolean trySwitchOnData(Context context) {
        // Starts false so any caught exception leaves the result false; only reaching the end of
        // the try block sets it true.
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Current data state
            Class c = Class.forName(telephonyManager.getClass().getName());
            // Looked up by name on the manager's runtime class, so a platform without
            // getITelephony raises NoSuchMethodException and the method returns false.
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephonyManager);

            c = Class.forName(telephonyService.getClass().getName());
            // The enable call is made only when the data state is not DATA_CONNECTED; when already
            // connected the method still returns true after its toast.
            if (telephonyManager.getDataState() != TelephonyManager.DATA_CONNECTED) {
                // Not Connected
                Toast.makeText(context, "DataHack: Not connected!", Toast.LENGTH_LONG).show();

                Method mdcac = c.getDeclaredMethod("enableDataConnectivity");
                mdcac.setAccessible(true);
                mdcac.invoke(telephonyService);

                Toast.makeText(context, "DataHack: Changed state!", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(context, "DataHack: Connected!", Toast.LENGTH_LONG).show();
            }
            mobileDataEnabled = true;
        } catch (ClassNotFoundException e) {
            Toast.makeText(context, "DataHack: ClassNotFound " + e, Toast.LENGTH_LONG).show();
        } catch (NoSuchMethodException e) {
            Toast.makeText(context, "DataHack: NoSuchMethod " + e, Toast.LENGTH_LONG).show();
        } catch (InvocationTargetException e) {
            Toast.makeText(context, "DataHack: InvocationTargetException " + e, Toast.LENGTH_LONG).show();
        } catch (IllegalAccessException e) {
            Toast.makeText(context, "DataHack: IllegalAccess " + e, Toast.LENGTH_LONG).show();
        }
        return mobileDataEnabled;
    }

    /**
     * Tries to switch mobile data through the hidden setMobileDataEnabled method of the connectivity service.
     *
     * @return false if the reflection failed
     */
    private Boolean setMobileDataEnabled(Context context, boolean enabled) {
        // Boxed, but only ever false or true when returned, so the unboxing in
        // enableDataConnectivity cannot meet null.
        Boolean mobileDataEnabled = false; // Assume disabled
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class cmClass = Class.forName(cm.getClass().getName());
            // The private mService field holds the service interface; its runtime class is then
            // searched for setMobileDataEnabled taking a primitive boolean, so a method with a
            // boxed parameter would not match.
            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            Toast.makeText(context, "DataHack: Changed state!", Toast.LENGTH_LONG).show();
            mobileDataEnabled = true;
        } catch (ClassNotFoundException e) {
            Toast.makeText(context, "DataHack: ClassNotFound " + e, Toast.LENGTH_LONG).show();
        } catch (NoSuchMethodException e) {
            Toast.makeText(context, "DataHack: NoSuchMethod " + e, Toast.LENGTH_LONG).show();
        } catch (InvocationTargetException e) {
            Toast.makeText(context, "DataHack: InvocationTargetException " + e, Toast.LENGTH_LONG).show();
        } catch (IllegalAccessException e) {
            Toast.makeText(context, "DataHack: IllegalAccess " + e, Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            Toast.makeText(context, "DataHack: SecurityException " + e, Toast.LENGTH_LONG).show();
        } catch (NoSuchFieldException e) {
            Toast.makeText(context, "DataHack: NoSuchField " + e, Toast.LENGTH_LONG).show();
        }
        return mobileDataEnabled;
    }

    /**
     * Tries to switch on mobile data, falling back to the telephony hack if that fails.
     */
    public void enableDataConnectivity() {
        // The fallback runs only when the first path returns false; its own result is ignored.
        if (!setMobileDataEnabled(context, true)) {
            trySwitchOnData(context);
        }
    }

}
