// Starts the app on this machine: the stand-in servers on loopback, the app's setting (keepfit.server)
// pointed at them, and MainActivity launched by Robolectric through the manifest; prints each screen
// that shows. Run by the README's start command; -Dstatus and -Durl set what the config server answers.
package standin;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.p.keepfit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0, System.getProperty("status", "0"), System.getProperty("url", ""));
        System.setProperty("keepfit.server", server.address());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = "";
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            String now = screens(activity.getSupportFragmentManager());
            if (!now.equals(shown)) System.out.println("showing:" + now);
            shown = now;
        }
        server.stop();
    }

    private static String screens(FragmentManager manager) {
        StringBuilder names = new StringBuilder();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getView() != null && fragment.getView().isShown()) {
                names.append(' ').append(fragment.getClass().getSimpleName()).append(screens(fragment.getChildFragmentManager()));
            }
        }
        return names.toString();
    }
}
