/*
 * Supplies a token directly, requests one as a Play services Task, and registers callbacks that
 * receive tokens.
 */
package token.provider;

import com.google.android.gms.tasks.Task;

public interface TokenProvider {
    String getToken();

    Task<String> requestToken();

    void addListener(TokenCallback tokenCallback);

    interface TokenCallback {
        void onToken(String token);
    }
}
