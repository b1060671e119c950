/*
 * Registers five services, each typed as IStartable, into one multibound set, so anything that
 * injects Set<IStartable> receives all of them together. Each method returns its argument
 * unchanged; only the declared type widens.
 */
package se.drarezo.pager.emb;

import dagger.Provides;
import dagger.multibindings.IntoSet;

import se.drarezo.pager.ralberix.RalberixService;
import se.drarezo.pager.client.IStartable;

@dagger.Module
public class EmbModule {

    @Provides
    @IntoSet
    static IStartable providePanicAlarmSender(PanicAlarmSender panicAlarmSender) {
        return panicAlarmSender;
    }

    @Provides
    @IntoSet
    static IStartable provideBleAlarmService(BleAlarmService bleAlarmService) {
        return bleAlarmService;
    }

    @Provides
    @IntoSet
    static IStartable provideAlarmButtonService(AlarmButtonService alarmButtonService) {
        return alarmButtonService;
    }

    /**
     * RalberixService comes from a different package but joins the same IStartable set as the
     * services of this package.
     */
    @Provides
    @IntoSet
    static IStartable provideRalberixService(RalberixService ralberixService) {
        return ralberixService;
    }

    @Provides
    @IntoSet
    static IStartable provideMotionMonitoringService(MotionMonitoringService motionMonitoringService) {
        return motionMonitoringService;
    }
}
