package se.drarezo.pager.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.drarezo.flexudp.base.Tag;
import se.drarezo.flexudp.messages.SendLogMessage;
import se.drarezo.pager.client.messages.SendLogFlexMessageHandler;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadServiceTest {

    @Test
    public void sendLogWithUrlPostsTheWholeLogAsPlainTextAndLogsTheOutcome() throws Exception {
        String[] received = new String[3];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            received[0] = exchange.getRequestMethod();
            received[1] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[2] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        List<String> logged = new ArrayList<>();
        IBxoLog log = new IBxoLog() {
            public void log(int level, String tag, String message) { logged.add(message); }
            public void read(IBxoLogReader reader) { reader.readLine("first line"); reader.readLine("second line"); }
        };
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";

        new SendLogFlexMessageHandler(null, null, log, app)
                .handleFlexMessage(new SendLogMessage(new Tag((byte) 0, new Tag[] {new Tag((byte) 1, url)})));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LogUploadService.class.getName(), intent.getComponent().getClassName());
        LogUploadService service = new LogUploadService();
        service.bxoLog = log;
        service.onHandleIntent(intent);
        server.stop(0);
        service.onHandleIntent(intent);

        assertArrayEquals(new String[] {"POST", "text/plain; charset=utf-8", "first line\nsecond line"}, received);
        assertTrue(logged.get(0), logged.get(0).endsWith("HTTP 200"));
        assertTrue(logged.get(1), logged.get(1).contains("failed"));
    }
}
