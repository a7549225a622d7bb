package cn.zalvotec.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Answers the response's Data.Token, or "error CODE MSG". */
    static class TokenRequest extends NetRequest<String> {
        private final String mUrl;

        TokenRequest(String url) {
            mUrl = url;
            addParams("Account", "agent01");
            addParams("Password", "123456");
        }

        @Override
        protected String onRequestFinish(String response) {
            return JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("Data").get("Token").getAsString();
        }

        @Override
        protected String onRequestError(int errCode, String msg) {
            return "error " + errCode + " " + msg;
        }

        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        protected String getRequestDiscribe() {
            return "test";
        }

        @Override
        public String getUrl() {
            return mUrl;
        }
    }

    private static String login(boolean persist, long seconds, boolean fallbackToCache) {
        return new TokenRequest("UserService/v1.0/Authentication/Login").request(persist, "k", seconds, fallbackToCache).blockingFirst();
    }

    @Before
    public void setUp() {
        NetRequest.sBaseUrl = "http://webapi.com.tracking.example/";
    }

    @Test
    public void httpAndIoFailuresBecomeOnRequestErrorValues() {
        assertEquals("error 404 404", new TokenRequest("No/Such/Path").request().blockingFirst());
        server.server.stop();
        assertEquals("error -1", login(false, 0, false).substring(0, 8));
    }

    @Test
    public void aPersistedAnswerIsKeptForItsSecondsAndBacksAFailedCall() {
        String kept = login(true, 60, false);
        assertEquals(server.server.state.user(1001).Token, kept);
        assertEquals(kept, login(true, 60, false));
        String fresh = login(true, 0, false);
        assertNotEquals(kept, fresh);
        assertEquals(fresh, server.server.state.user(1001).Token);

        server.server.stop();
        assertEquals(fresh, login(true, 0, true));
        assertEquals("error -1", login(true, 0, false).substring(0, 8));
    }
}
