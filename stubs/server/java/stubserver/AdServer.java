/*
 * Stand-in for the ad SDK's server (com.taltetro.ad.sdk, http/HttpRequester), which has no address
 * in the project and can't be had here. The SDK posts every request (strategy "k2", ads "k1",
 * channel mapping "k3", bids "k4", reports "k5") as a form to the one URL in the system property
 * ad.server.url. This server has no ads: it answers every request with the SDK's "no ad" shape,
 * {"status": {"code": 204, "desc": "no ad", "dateTime": ...}}, whose status code is not the served
 * code 200, so HttpRequester hands it to onFailure and the loaders report "no ad" to their listeners.
 * BackendServer starts it on 127.0.0.1 (its port + 1).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class AdServer extends Dispatcher {

    /** The status code of the "no ad" answer; the SDK serves only code 200. */
    static final int NO_AD = 204;

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String body = "{\"status\":{\"code\":" + NO_AD + ",\"desc\":\"no ad\",\"dateTime\":\"" + dateTime + "\"}}";
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body);
    }
}
