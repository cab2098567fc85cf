/*
 * Checks the headers that PushApiProvider's OkHttp client adds to each request. A local HttpServer
 * on a free port records every request's headers and answers 204 with no body. The test builds a
 * client from provider.clientBuilder after createPushApi, switches the active VTM group between
 * two calls, and compares the recorded headers. The endpoint starts before each test and stops
 * after it. The header list is synchronized because the server's handler runs on the server's own
 * thread.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import backend.BackendServer;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.zenrenix.helpers.TaxophoneApiParamsKeeper;

import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class PushApiProviderTest {
    private HttpServer endpoint;
    /**
     * The entries follow the order of the sends, because send waits for each response before it
     * returns.
     */
    private final List<Headers> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startEndpoint() throws IOException {
        // Port 0 lets the system choose a free port, which send reads back from getAddress.
        endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders());
            // A length of -1 sends no body, as a 204 requires.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        endpoint.start();
    }

    @After
    public void stopEndpoint() {
        endpoint.stop(0);
    }

    @Test
    public void eachPushRequestCarriesTheActiveGroupKeyTheAlgorithmAndTheListKey() throws IOException {
        BackendServer.start();
        VtmGroupManager groups = VtmGroupManager.getInstance();
        // The group list has to be loaded before selectGroupByKey can pick a key.
        groups.fetchVtmGroupInfo(true).blockingAwait();
        PushApiProvider provider = new PushApiProvider();
        assertNotNull(provider.createPushApi());
        OkHttpClient client = provider.clientBuilder.build();

        // One client serves both groups, so the key header must be set for each request, not fixed
        // when the client is built.
        groups.selectGroupByKey("city-taxi");
        send(client);
        groups.selectGroupByKey("north-taxi");
        send(client);

        String keyHeader = TaxophoneApiParamsKeeper.keyHeader();
        assertEquals("city-taxi", received.get(0).getFirst(keyHeader));
        assertEquals("north-taxi", received.get(1).getFirst(keyHeader));
        Headers last = received.get(1);
        // The algorithm header and the list-key header are checked on the second request only.
        assertEquals(TaxophoneApiParamsKeeper.requestAlgHeaderValue(), last.getFirst(TaxophoneApiParamsKeeper.requestAlgHeader()));
        assertEquals(TaxophoneApplication.instance().getString(R.string.virtual_services_list_key),
                last.getFirst(TaxophoneApiParamsKeeper.groupKeyHeader()));
    }

    private void send(OkHttpClient client) throws IOException {
        // The root context created in startEndpoint answers any path, including /api/v1/.
        String url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/api/v1/";
        // try-with-resources closes the response and releases its connection.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(204, response.code());
        }
    }
}
