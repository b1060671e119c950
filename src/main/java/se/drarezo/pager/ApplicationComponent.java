/*
 * Declares the app-wide dependency graph. The modules listed on the interface supply the bindings,
 * and each inject method fills the @Inject fields of one Android class that the platform itself
 * instantiates: activities, fragments, services and receivers. PagerApplication builds one
 * instance of the implementation in onCreate and hands it out through component(). A class such as
 * Pager then calls component().inject(this) before touching its injected fields. Because the
 * component is @Singleton-scoped and built once, every @Singleton binding it serves is one
 * instance shared by all these classes for the life of the process.
 */
package se.drarezo.pager;

import android.app.Application;

import dagger.Component;

import javax.inject.Singleton;

import se.drarezo.pager.beacons.BeaconAddingActivity;
import se.drarezo.pager.beacons.BeaconScannerFragment;
import se.drarezo.pager.beacons.WifiScannerFragment;
import se.drarezo.pager.client.AlarmSendingService;
import se.drarezo.pager.client.LocalAlarmService;
import se.drarezo.pager.client.ManagementDataProviderIntentService;
import se.drarezo.pager.client.NoticeSendingService;
import se.drarezo.pager.client.NotificationMutingService;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.client.ServiceModule;
import se.drarezo.pager.client.SessionTimeoutIntentService;
import se.drarezo.pager.confirmlogin.ConfirmLoginActivity;
import se.drarezo.pager.connectivity.DataConnectivityHack;
import se.drarezo.pager.emb.EmbModule;
import se.drarezo.pager.emb.ui.AutoAlarmActivity;
import se.drarezo.pager.emb.ui.ButtonAlarmActivity;
import se.drarezo.pager.emb.ui.PanicAlarmActivity;
import se.drarezo.pager.logging.LogUploadService;
import se.drarezo.pager.provisioning.RegistrationService;
import se.drarezo.pager.records.RecordBrowserActivity;
import se.drarezo.pager.schedule.ReminderGeneratorIntentService;
import se.drarezo.pager.schedule.ScheduleClearingLogoutReceiver;
import se.drarezo.pager.schedule.ScheduleSynchronizationIntentService;
import se.drarezo.pager.sip.CallActivity;
import se.drarezo.pager.sms.SmsReceiver;
import se.drarezo.pager.tags.SecTagLoginPromptActivity;
import se.drarezo.pager.tags.SecTagScanTagFragment;
import se.drarezo.pager.tags.SecTagSelectUserFragment;
import se.drarezo.pager.tags.TagDatabaseDisplayActivity;
import se.drarezo.pager.tags.TagViewer;
import se.drarezo.pager.ui.alarmview.AlarmListFragment;
import se.drarezo.pager.ui.impl.CallEndedActivity;
import se.drarezo.pager.ui.impl.DiallerActivity;
import se.drarezo.pager.ui.impl.ScheduleActivity;
import se.drarezo.pager.ui.impl.ScheduleLoadingActivity;
import se.drarezo.pager.ui.impl.ScheduleVisitActivity;
import se.drarezo.pager.ui.impl.SimUnlockWaitActivity;
import se.drarezo.pager.ui.scheduleview.ScheduleFragment;
import se.drarezo.pager.video.VideoActivity;
import se.drarezo.pager.video.VideoModule;

@Component(modules = {PagerApplicationModule.class, ServiceModule.class, VideoModule.class, EmbModule.class})
@Singleton
public interface ApplicationComponent {
    // Dagger picks the injection by the declared parameter type. This fills fields declared on
    // Pager and on its superclasses, but not fields that exist only in a subclass of Pager.
    void inject(Pager pager);

    void inject(BootBroadcastReceiver bootBroadcastReceiver);

    void inject(AutoAlarmActivity activity);

    void inject(ButtonAlarmActivity activity);

    void inject(PanicAlarmActivity activity);

    void inject(ConfirmLoginActivity confirmLoginActivity);

    void inject(PagerApplication pagerApplication);

    void inject(BeaconAddingActivity activity);

    void inject(BeaconScannerFragment fragment);

    void inject(WifiScannerFragment fragment);

    void inject(DataConnectivityHack dataConnectivityHack);

    void inject(AlarmSendingService alarmSendingService);

    void inject(LocalAlarmService localAlarmService);

    void inject(NoticeSendingService localAlarmService);

    void inject(ManagementDataProviderIntentService managementDataProviderIntentService);

    void inject(NotificationMutingService notificationMutingService);

    void inject(PagerService pagerService);

    void inject(SessionTimeoutIntentService sessionTimeoutIntentService);

    void inject(LogUploadService logUploadService);

    void inject(RegistrationService registrationService);

    void inject(RecordBrowserActivity recordBrowserActivity);

    void inject(ReminderGeneratorIntentService reminderGeneratorIntentService);

    void inject(ScheduleClearingLogoutReceiver scheduleClearingLogoutReceiver);

    void inject(ScheduleSynchronizationIntentService scheduleSynchronizationIntentService);

    void inject(CallActivity callActivity);

    void inject(SmsReceiver smsReceiver);

    void inject(SecTagLoginPromptActivity secTagLoginPromptActivity);

    void inject(SecTagSelectUserFragment secTagSelectUserFragment);

    void inject(TagDatabaseDisplayActivity tagDatabaseDisplayActivity);

    void inject(TagViewer tagViewer);

    void inject(SecTagScanTagFragment secTagScanTagFragment);

    void inject(AlarmListFragment alarmListFragment);

    void inject(CallEndedActivity callEndedActivity);

    void inject(DiallerActivity diallerActivity);

    void inject(ScheduleActivity scheduleActivity);

    void inject(ScheduleLoadingActivity scheduleLoadingActivity);

    void inject(ScheduleVisitActivity scheduleVisitActivity);

    void inject(SimUnlockWaitActivity simUnlockWaitActivity);

    void inject(ScheduleFragment scheduleFragment);

    void inject(VideoActivity videoActivity);

    // Returns the Application bound by PagerApplicationModule.application(), for code that holds
    // the component but is not itself injected.
    Application application();
}
