package se.drarezo.pager.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.drarezo.pager.ApplicationComponent;
import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = TagsTest.App.class)
public class TagsTest {
    static final IBxoLog LOG = new IBxoLog() {
        public void log(int level, String tag, String message) {}
        public void read(IBxoLogReader reader) {}
    };

    /** RPC replies by method name, delivered on the main looper like the real client's. */
    static final Map<String, String> REPLIES = new HashMap<>();

    /** Injects TagViewer and the SecTag pages with an RPC client answering from REPLIES. */
    public static class App extends PagerApplication {
        final RpcClient rpc = new RpcClient() {
            @Override
            public RpcScope createScope() {
                return new RpcScope() {
                    public JSONObject callRpc(String method, String parameter) { return null; }

                    public void callRpc(String method, String parameter, RpcReplyListener listener) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                listener.replyReceived(new JSONObject(REPLIES.get(method)));
                            } catch (JSONException e) {
                                throw new AssertionError(e);
                            }
                        });
                    }

                    public void destroy() {}
                };
            }
        };
        final TagDatabase tags = new TagDatabase(rpc, LOG);
        final TagRepeatBlocker blocker = new TagRepeatBlocker();

        @Override
        public void onCreate() {
        }

        @Override
        public ApplicationComponent component() {
            return (ApplicationComponent) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{ApplicationComponent.class}, (p, m, a) -> {
                if (a[0] instanceof TagViewer) {
                    TagViewer v = (TagViewer) a[0];
                    AbstractPagerActivity_MembersInjector.injectContainer(v, new PausableComponentContainer());
                    AbstractPagerActivity_MembersInjector.injectBxoLog(v, LOG);
                    TagViewer_MembersInjector.injectRpcClient(v, rpc);
                    TagViewer_MembersInjector.injectVibrator(v, getSystemService(Vibrator.class));
                    TagViewer_MembersInjector.injectTagDataProvider(v, tags);
                    TagViewer_MembersInjector.injectRepeatBlocker(v, blocker);
                    TagViewer_MembersInjector.injectTagCommunicator(v, new SecTagCommunicator());
                    TagViewer_MembersInjector.injectLog(v, LOG);
                } else if (a[0] instanceof SecTagSelectUserFragment) {
                    SecTagSelectUserFragment_MembersInjector.injectRpcClient((SecTagSelectUserFragment) a[0], rpc);
                } else if (a[0] instanceof SecTagScanTagFragment) {
                    SecTagScanTagFragment f = (SecTagScanTagFragment) a[0];
                    SecTagScanTagFragment_MembersInjector.injectRpcClient(f, rpc);
                    SecTagScanTagFragment_MembersInjector.injectTagReader(f, new ForegroundTagReader(getSystemService(NfcManager.class), LOG));
                    SecTagScanTagFragment_MembersInjector.injectSecTagCommunicator(f, new SecTagCommunicator());
                }
                return null;
            });
        }
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void databaseReplyBecomesTagsAndAUserTagLogsIn() {
        REPLIES.put("AT_GET_DATABASE", "{version:2,tags:["
                + "{id:'04A1',actionType:'USER',action:{username:'anna',password:'pw'}},"
                + "{id:'04B2',actionType:'CHECKIN',action:{targetId:'t7',targetHeader:'Room 7'}},"
                + "{id:'04C3',actionType:'PRESENCE',action:{fieldIdValue:'X'}},"
                + "{id:'04D4',actionType:'OTHER',action:{}}]}");
        app().tags.download(2);
        idle();
        ArrayList<String> rows = new ArrayList<>();
        for (TagData tag : app().tags.getAll()) {
            rows.add(tag.toString());
        }
        assertEquals("[User: anna S/N:04A1, Check-in: Room 7 S/N:04B2, Presence: X S/N:04C3]", rows.toString());

        Intent scan = new Intent("se.drarezo.pager.ACTION_TAG_SCANNED").putExtra("tagId", new byte[]{4, (byte) 0xA1});
        assertTrue(Robolectric.buildActivity(TagViewer.class, scan).setup().get().isFinishing());
        Bundle login = shadowOf(app()).getNextStartedService().getExtras();
        assertEquals(PagerService.MENU_COMMAND, login.getInt("command"));
        assertEquals("LOGIN", login.getString("menuCommand"));
        assertEquals("anna", login.getString("user"));
        assertEquals("pw", login.getString("password"));

        // The same tag again within 2 s is dropped.
        assertTrue(Robolectric.buildActivity(TagViewer.class, scan).setup().get().isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void wizardGoesFromUserListToScanPageAndBack() {
        REPLIES.put("SEC_GET_USERS", "{users:[{name:'anna'}]}");
        SecTagActivity activity = Robolectric.buildActivity(SecTagActivity.class).setup().get();
        idle();
        RecyclerView users = activity.findViewById(R.id.userList);
        users.measure(0, 0);
        users.layout(0, 0, 480, 800);
        users.getChildAt(0).performClick();
        idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        assertEquals("anna", ((SecTagScanTagFragment) page).getSelectedUser());

        activity.onBack();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout) instanceof SecTagSelectUserFragment);
        activity.onFinish();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
