/*
 * Tests AlertCheckRequest against a real HTTP server on the loopback interface, sent through a
 * Volley queue under Robolectric. Each check call registers a fresh path with a body and headers,
 * sends a GET to it and waits until the success or error listener fills a shared slot. The tests
 * then read the body verdict and any Alert built from the response headers.
 */
package com.brivivio.radar;

import static com.brivivio.radar.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlertCheckRequestTest {
    private HttpServer server;
    private RequestQueue queue;
    /** The body and headers each path answers with. */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress when building
        // URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // answer[0] is the body and the entries after it come in name and value pairs; headers
            // must be set before sendResponseHeaders sends them.
            String[] answer = answers.get(exchange.getRequestURI().getPath());
            for (int i = 1; i < answer.length; i += 2) {
                exchange.getResponseHeaders().set(answer[i], answer[i + 1]);
            }
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The status is 200 every time, so only body and headers vary; the exact length sends
            // a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        queue.stop();
        server.stop(0);
    }

    private Object[] check(String body, String... headers) {
        // Naming the path after the map size gives each call in a test its own path, so no answer
        // overwrites another: the first call is /check0, the next /check1.
        String path = "/check" + answers.size();
        String[] answer = new String[headers.length + 1];
        answer[0] = body;
        System.arraycopy(headers, 0, answer, 1, headers.length);
        answers.put(path, answer);

        // Success stores two entries, verdict and alert, and an error stores one, so the array
        // length tells the outcomes apart.
        AtomicReference<Object[]> result = new AtomicReference<>();
        queue.add(new AlertCheckRequest(Request.Method.GET,
                "http://127.0.0.1:" + server.getAddress().getPort() + path,
                (good, alert) -> result.set(new Object[]{good, alert}),
                error -> result.set(new Object[]{error})));
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void onlyExactlyOneIsGood() {
        // Only an array holding just the number 1 is good: [0], an empty array and [1,1] all give
        // false.
        assertEquals(true, check("[1]")[0]);
        assertEquals(false, check("[0]")[0]);
        assertEquals(false, check("[]")[0]);
        assertEquals(false, check("[1,1]")[0]);
    }

    @Test
    public void aBodyThatIsNotJsonReachesTheErrorListener() {
        // A body that isn't JSON ends on the error side as a ParseError, a one-entry result.
        Object[] result = check("maintenance");
        assertEquals(1, result.length);
        assertTrue(result[0] instanceof ParseError);
    }

    @Test
    public void alertHeadersGiveAnAlertMutedMeaningLowPriority() {
        // Title and message together give an Alert, and the "muted" presentation makes it low
        // priority. Without that header the alert is normal priority, a title alone gives no
        // Alert, and a body of [0] still carries an alert.
        Alert alert = (Alert) check("[1]", "X-Radar-Alert-Title", "Detour",
                "X-Radar-Alert-Message", "Route 99 is detoured", "X-Radar-Alert-Presentation", "muted")[1];
        assertEquals("Detour", alert.getTitle());
        assertEquals("Route 99 is detoured", alert.getMessage());
        assertTrue(alert.isLowPriority());

        alert = (Alert) check("[0]", "X-Radar-Alert-Title", "Snow", "X-Radar-Alert-Message", "Delays")[1];
        assertEquals("Snow", alert.getTitle());
        assertFalse(alert.isLowPriority());

        assertNull(check("[1]", "X-Radar-Alert-Title", "Title only")[1]);
    }
}
