// Stand-in for com.google.firebase.functions.FirebaseFunctions (firebase-functions, not served).
// It plays the project's Cloud Functions on the in-memory Firestore:
// the callables the app names, and the sign-up trigger that creates AU/{uid} for each new user.
// Callables need a signed-in user, as the real ones do.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseFunctions {
    private static FirebaseFunctions instance;
    private final Set<String> knownUsers = new HashSet<>();

    private FirebaseFunctions() {
        // The library adds no auth listener; here each uid seen signed in gets the sign-up profile
        // write, once per uid for the process.
        FirebaseAuth.getInstance().addAuthStateListener(auth -> onUserCreated(auth.getCurrentUser()));
    }

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null)
            instance = new FirebaseFunctions();
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    private static DocumentReference profile(String uid) {
        return FirebaseFirestore.getInstance().collection("AU").document(uid);
    }

    private void onUserCreated(FirebaseUser user) {
        if (user == null || !knownUsers.add(user.getUid()))
            return;
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.getUid());
        profile.put("n", user.getDisplayName() != null ? user.getDisplayName() : "Guest" + Math.abs(user.getUid().hashCode() % 100000));
        if (user.getEmail() != null)
            profile.put("e", user.getEmail());
        if (user.getPhotoUrl() != null)
            profile.put("p", user.getPhotoUrl().toString());
        int uat = 3;
        for (UserInfo info : user.getProviderData())
            uat = "google.com".equals(info.getProviderId()) ? 0 : "playgames.google.com".equals(info.getProviderId()) ? 1 : uat;
        profile.put("uat", uat);
        profile(user.getUid()).set(profile, SetOptions.merge());
    }

    /**
     * Runs the callable in-process and returns an already finished task, where the library sends
     * an HTTPS request and completes later.
     */
    Task<HttpsCallableResult> call(String name, Object data) {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null)
            return Tasks.forException(new FirebaseException("UNAUTHENTICATED"));
        Map<String, Object> args = data instanceof Map ? (Map<String, Object>) data : Collections.emptyMap();
        Map<String, Object> update = new HashMap<>();
        switch (name) {
            case "updateUserProfile":
                String[][] fields = {{"email", "e"}, {"photoUrl", "p"}, {"name", "n"}, {"isV", "isV"}, {"phoneNumber", "num"}, {"countryCode", "c"}};
                for (String[] field : fields)
                    if (args.containsKey(field[0]))
                        update.put(field[1], args.get(field[0]));
                break;
            case "addPremiumData":
                Map<String, Object> purchase = (Map<String, Object>) args.get("premiumData");
                if (purchase == null || !(purchase.get("purchaseState") instanceof Number) || ((Number) purchase.get("purchaseState")).intValue() != 1)
                    return Tasks.forException(new FirebaseException("FAILED_PRECONDITION: purchase is not paid"));
                long time = ((Number) purchase.get("purchaseTime")).longValue();
                String product = String.valueOf(purchase.get("productId"));
                long days = product.contains("week") ? 7 : product.contains("month") ? 30 : 365;
                update.put("pt", time);
                update.put("pet", time + days * 24 * 60 * 60 * 1000L);
                break;
            case "resetPremiumPurchase":
                update.put("pt", 0L);
                update.put("pet", 0L);
                break;
            case "reportUser":
                if (args.get("reportedUid") == null)
                    return Tasks.forException(new FirebaseException("INVALID_ARGUMENT: reportedUid"));
                Map<String, Object> report = new HashMap<>(args);
                report.put("by", uid);
                FirebaseFirestore.getInstance().collection("reports").document(uid + "_" + args.get("reportedUid")).set(report);
                return Tasks.forResult(new HttpsCallableResult(Collections.singletonMap("message", "User reported.")));
            case "cancelDeletionRequest":
                return Tasks.forResult(new HttpsCallableResult(Collections.singletonMap("message", "No deletion request is pending.")));
            default:
                return Tasks.forException(new FirebaseException("NOT_FOUND: " + name));
        }
        profile(uid).set(update, SetOptions.merge());
        return Tasks.forResult(new HttpsCallableResult(Collections.singletonMap("message", name + " done.")));
    }
}
