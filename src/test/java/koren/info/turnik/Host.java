package koren.info.turnik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

/** The host's part, as Robolectric plays it: the site stand-in as the app's site, and the main looper run until a job is done. */
class Host {
    static Site site() throws Exception {
        Site site = new Site();
        RuntimeEnvironment.getApplication().getSharedPreferences("Act", 8).edit().putString("site", site.address()).commit();
        return site;
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("not done in 10 s");
    }

    static String page(MainActivity activity) throws InterruptedException {
        await(() -> activity.loadround.getVisibility() != View.VISIBLE);
        return shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data;
    }
}
