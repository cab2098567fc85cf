/*
 * Checks the headers that TMGeoserviceProvider's OkHttp client builder adds. An interceptor added
 * last sees the request after the provider's own interceptors. It records the request and returns
 * a 200 response itself, so no network call is made.
 */
package geoservice;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class GeoserviceClientTest {

    /** The geoservice client the app builds sends the active group's key and the client type with each call. */
    @Test
    public void aCallCarriesTheActiveGroupsKey() throws Exception {
        BackendServer.start();
        // The group list must be loaded before a group can be selected by its key.
        VtmGroupManager.getInstance().fetchVtmGroupInfo(true).blockingAwait();
        VtmGroupManager.getInstance().selectGroupByKey("north-taxi");
        AtomicReference<Request> sent = new AtomicReference<>();
        new TMGeoserviceProvider().client
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(ResponseBody.create(null, "{}")).build();
                })
                .build().newCall(new Request.Builder().url("http://127.0.0.1:8089/geoservice/geocode").build()).execute();
        assertEquals("north-taxi", sent.get().header("X-Api-Key"));
        assertEquals("android", sent.get().header("X-Client-Type-Id"));
    }
}
