package kr.co.callalin.npaccount.ping;

import android.app.Activity;
import android.os.SystemClock;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import java.util.Random;
import kr.co.callalin.npaccount.auth.request.NXPToyPingRequest;

/**
 * Reports the network condition for a sample of users: with sampleRate percent chance it pings
 * the platform server and sends the round trip it measured.
 */
public class NXPToyPing {
    private static final Random random = new Random();

    public static void reportNetworkCondition(Activity activity, float sampleRate, String countryCode, String reporterId) {
        if (random.nextFloat() * 100 >= sampleRate) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        NXToyRequestPostman.getInstance().postRequest(new NXPToyPingRequest(countryCode, reporterId, 0), first ->
                NXToyRequestPostman.getInstance().postRequest(
                        new NXPToyPingRequest(countryCode, reporterId, SystemClock.elapsedRealtime() - start), null));
    }
}
