package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the backend stand-in the app's sync relies on: the token decides whose data is read,
 * and book/item/allList?sinceTime returns exactly what changed after that server time.
 */
public class BackendServerTest {
    private static final MediaType JSON = MediaType.parse("application/json");
    private final OkHttpClient client = new OkHttpClient();
    private BackendServer server;
    private String api;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        api = server.url() + BackendServer.API;
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Response call(String token, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(api + path)
                .method(method, json == null ? null : RequestBody.create(JSON, json));
        if (token != null) {
            request.header("Auth-Token", "1:" + token);
        }
        return client.newCall(request.build()).execute();
    }

    private String login(String mobile, String password) throws IOException {
        server.addUser(mobile, password);
        try (Response response = call(null, "POST", "user/login",
                "{\"username\":\"" + mobile + "\",\"passwd\":\"" + password + "\"}")) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("authToken").getAsString();
        }
    }

    private JsonObject allList(String token, long since) throws IOException {
        try (Response response = call(token, "GET", "book/item/allList?sinceTime=" + since, null)) {
            assertEquals(200, response.code());
            assertNotNull(response.header("Date"));
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void sinceTimeReturnsOnlyLaterChangesIncludingDeletes() throws IOException {
        String token = login("13800000001", "secret1");
        call(token, "POST", "book/operation", "[{\"bookId\":0,\"globalId\":11,\"bookName\":\"日常\"}]").close();
        call(token, "POST", "book/item/operation",
                "[{\"itemId\":0,\"globalId\":21,\"bookId\":1,\"itemMoney\":12.5,\"itemType\":1}]").close();
        JsonObject full = allList(token, 0);
        assertEquals(1, full.getAsJsonArray("book").size());
        long since = full.getAsJsonArray("item").get(0).getAsJsonObject().get("updateTime").getAsLong();
        assertEquals(0, allList(token, since).getAsJsonArray("item").size());

        call(token, "DELETE", "book/1", null).close();
        JsonObject changed = allList(token, since);
        JsonArray books = changed.getAsJsonArray("book");
        JsonArray items = changed.getAsJsonArray("item");
        assertEquals(1, books.size());
        assertEquals(1, books.get(0).getAsJsonObject().get("isDelete").getAsInt());
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).getAsJsonObject().get("isDelete").getAsInt());
    }

    @Test
    public void tokenDecidesWhoseDataAndBadTokenIsRefused() throws IOException {
        String first = login("13800000001", "secret1");
        String second = login("13800000002", "secret2");
        call(first, "POST", "book/operation", "[{\"bookId\":0,\"globalId\":11,\"bookName\":\"日常\"}]").close();
        assertEquals(0, allList(second, 0).getAsJsonArray("book").size());
        // an item sent into another user's book is not taken: globalId 0 in its answer
        try (Response response = call(second, "POST", "book/item/operation",
                "[{\"itemId\":0,\"globalId\":31,\"bookId\":1,\"itemMoney\":1}]")) {
            JsonArray answer = JsonParser.parseString(response.body().string()).getAsJsonArray();
            assertEquals(0, answer.get(0).getAsJsonObject().get("globalId").getAsLong());
        }
        try (Response response = call("not-a-token", "GET", "book/item/allList?sinceTime=0", null)) {
            assertEquals(401, response.code());
            assertTrue(JsonParser.parseString(response.body().string()).getAsJsonObject().has("message"));
        }
    }
}
