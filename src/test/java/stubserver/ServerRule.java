package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.billy.cc.core.component.CC;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.concurrent.Callable;

/**
 * Starts the API stand-in in this JVM on a free port with fresh data and points the HTTP proxy at
 * it, so the app's fixed URLs reach it.
 */
public class ServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer();
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    protected void after() {
        server.stop();
        // Screens a test leaves open keep their dynamic components registered in CC's static table,
        // where they would answer the next test's calls (a map left polling, say).
        try {
            Field dynamic = CC.class.getDeclaredField("DYNAMIC");
            dynamic.setAccessible(true);
            ((Map<?, ?>) dynamic.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, as the app's background requests answer.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
