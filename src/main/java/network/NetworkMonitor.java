/*
 * Keeps the online flags current while the default network comes and goes. register must be called
 * before any updates arrive, and refresh can also be called directly to set the first value.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.common.Constants;

import com.testing.game.MainActivity;

/**
 * Keeps Constants.isOnline in step with the device's connectivity, by the rule of
 * MainActivity.isNetworkAvailable (an active Wi-Fi or cellular network).
 */
public class NetworkMonitor {
    private final Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void register() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both events re-query connectivity instead of trusting the event itself, so losing one
        // network while another is still active leaves the flags true.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                refresh();
            }

            @Override
            public void onLost(Network network) {
                refresh();
            }
        });
    }

    public void refresh() {
        Constants.isOnline = MainActivity.isNetworkAvailable(context);
        // After every refresh both flags hold the same value.
        Constants.internetAvailable = Constants.isOnline;
    }
}
