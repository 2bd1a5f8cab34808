/*
 * Signs the user in with Firebase Authentication (phone code, Google one-tap ID token, Play Games
 * auth code or anonymous), linking a new credential onto the current account when one exists, and
 * mirrors profile and game statistics into AppPreferences and LiveData. The auth state listener
 * added in getAuth drives loading: on sign-in it reads the profile from Firestore collection AU
 * and pushes pending statistics or reads them from US; on sign-out it resets both. Statistic
 * changes are stored locally as pending and merged into US by syncPendingStats. Server-side
 * changes go through callable Cloud Functions; theme info uses Realtime Database path TH.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.nortavo.multiplayer.game.android.service.FirebaseMessageService;
import com.nortavo.multiplayer.game.core.models.Coins;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.ComputerStats;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.MultiplayerStats;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;
import com.nortavo.multiplayer.game.core.models.StatsPendingWrite;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.gameutil.AppPreferences;
import app.gameutil.AppUtils;
import app.gameutil.ErrorReporter;

import com.google.android.gms.auth.api.identity.*;

import callbacks.AuthAccount;
import app.callback.ResultCallback;
import common.SignInCallback;
import callbacks.ThemeInfoCallback;

import app.common.Constants;
import app.common.ToastHelper;

import com.google.firebase.FirebaseException;

import phoneauth.PhoneAuthCallback;

/**
 * Process-wide singleton reached through getInstance. Most Firebase handles are filled lazily by
 * their getters, while the one-tap client and both one-tap requests are set only by
 * initGoogleSignInClient, so that method must run before beginSignIn or before a request code 2
 * result reaches onActivityResult.
 */
public class FirebaseSignInManager {
    /**
     * Assigned both by getInstance and by the constructor itself, so it already points at the new
     * object while the constructor is still running.
     */
    private static FirebaseSignInManager instance;
    private FirebaseFunctions functions;
    private FirebaseDatabase database;
    FirebaseFirestore firestore;
    private FirebaseAuth auth;
    /**
     * Stays null until onCodeSent stores the id Firebase returns, so verifyCode depends on a
     * verifyPhoneNumber call having reached onCodeSent first.
     */
    private String verificationId;
    /**
     * Local store holding the profile, the statistics and the pending stats write; every
     * statistics update starts from the copy read here.
     */
    AppPreferences repository;
    /**
     * Posted only through setUserProfileLocally, which writes the same object to the repository
     * first, so observers and local storage hold the same profile.
     */
    MutableLiveData<UserProfile> userProfile;
    /**
     * Posted only through setLudoStatsLocally after fillMissingStats, so observers receive stats
     * whose sub-sections are non-null.
     */
    MutableLiveData<LudoStatisticsFirestore> ludoStats;
    /**
     * Written with setValue in the auth listener, which LiveData accepts only on the main thread,
     * unlike the postValue calls used for profile and stats.
     */
    MutableLiveData<Boolean> loggedIn;
    private GoogleSignInClient googleSignInClient;
    /**
     * Receives an error text from queueStatsWrite when statistics are queued while no user is
     * signed in.
     */
    MutableLiveData<String> messages;
    /**
     * Kept so readUserProfile can remove an earlier registration before adding a new one, and so
     * the listener can remove itself after its first server snapshot.
     */
    ListenerRegistration userProfileRegistration;
    /**
     * Same role as the profile registration, for the US statistics document.
     */
    private ListenerRegistration userStatsRegistration;
    private com.google.firebase.storage.FirebaseStorage storage;
    /**
     * Optional outside listener told about each auth change after the manager has updated its own
     * state; when null nobody else is told.
     */
    @Nullable
    private AuthStateListener authStateListener;
    /**
     * Created together with both requests in initGoogleSignInClient; beginSignIn and the one-tap
     * branch of onActivityResult read it.
     */
    private SignInClient oneTapClient;
    /**
     * Offers only Google accounts already authorised for this app; signUpRequest below differs
     * only by offering every account on the device.
     */
    private BeginSignInRequest signInRequest;
    private BeginSignInRequest signUpRequest;
    private final static String TAG = "FirebaseSignIN";
    /**
     * Added once to FirebaseAuth in getAuth. On sign-in it marks loggedIn, loads profile and stats
     * through migrateData, tags Crashlytics reports with the uid and sends the messaging token; on
     * sign-out it stores a fresh UserProfile and fresh statistics with the coin total tc set to 0,
     * so the next user does not see the previous account's coins.
     */
    private final FirebaseAuth.AuthStateListener authStateChangeListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            Log.d(TAG, "onAuthStateChanged: " + ((firebaseAuth.getCurrentUser() != null) ? "logged" : "not logged"));
            if (firebaseAuth.getCurrentUser() != null) {
                loggedIn.setValue(true);
                // Starts the Firestore reads for the newly signed-in uid; this also runs after a
                // link, a fresh sign-in or an account switch caused by a credential collision.
                migrateData(firebaseAuth.getCurrentUser());
                FirebaseCrashlytics.getInstance().setUserId(firebaseAuth.getCurrentUser().getUid());
                // Passes this manager and the repository so the messaging service can send the
                // device token for the signed-in user.
                FirebaseMessageService.sendFirebaseTokenToServer(FirebaseSignInManager.this, repository);
            } else {
                loggedIn.setValue(false);
                setUserProfileLocally(new UserProfile());
                LudoStatisticsFirestore newStats = new LudoStatisticsFirestore();
                // getC() is used without a null check, so this relies on a new
                // LudoStatisticsFirestore already holding a Coins object; fillMissingStats runs
                // only later, inside setLudoStatsLocally.
                Coins coins = newStats.getC();
                coins.setTc(0L);
                newStats.setC(coins);
                setLudoStatsLocally(newStats);
            }
            // Runs after loggedIn has been set and the local reset or reload has started, so the
            // outside listener fires last.
            if (authStateListener != null)
                authStateListener.onAuthStateChanged(firebaseAuth.getCurrentUser() != null, firebaseAuth.getCurrentUser());
        }
    };
    /**
     * Replaced on every verifyPhoneNumber call. The link and sign-in result handlers also report
     * to it, so Google, Play Games and anonymous sign-ins notify whichever phone callback was set
     * last.
     */
    @Nullable
    private PhoneAuthCallback phoneCallback;
    /**
     * Shared by every verifyPhoneNumber call. Instant verification or automatic code retrieval
     * arrives in onVerificationCompleted and goes straight to linking, skipping verifyCode;
     * otherwise onCodeSent stores the verification id that verifyCode needs and tells the caller a
     * code is on its way.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
            Log.d(TAG, "onVerificationCompleted: ");
            // Same link-or-sign-in path that a manually typed code takes through verifyCode.
            linkCredential(getAuth(), credential);
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            Log.d(TAG, "onVerificationFailed:: " + e.getMessage());
            // Start-up failures from Firebase, such as a rejected number, reach the caller through
            // onFailure, the same method verifyCode uses for a malformed code.
            if (phoneCallback != null)
                phoneCallback.onFailure(e);
        }

        @Override
        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken token) {
            Log.d(TAG, "onCodeSent: verificationId:" + s);
            // Overwritten by each new send, so only the most recently sent code can be verified.
            verificationId = s;
            resendToken = token;
            if (phoneCallback != null)
                phoneCallback.onCodeSent();
        }
    };
    PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * interface defined to define methods to be implemented in callback
     */
    public interface AuthStateListener {
        /**
         * isLoggedIn is always user != null, as computed by the internal auth listener before
         * calling this.
         */
        void onAuthStateChanged(boolean isLoggedIn, @Nullable com.google.firebase.auth.FirebaseUser user);
    }

    /**
     * synchronized so two threads calling at once cannot each construct a manager; every
     * construction adds its own auth state listener through getAuth.
     */
    public static synchronized FirebaseSignInManager getInstance() {

        if (instance == null) {
            instance = new FirebaseSignInManager();
            Log.i(TAG, "getInstance: null");
        }
        return instance;
    }

    /**
     * Order matters: repository and the LiveData objects must exist before getAuth, because
     * getAuth adds the auth listener, which reads repository and writes loggedIn, userProfile and
     * ludoStats when it fires.
     */
    private FirebaseSignInManager() {
        Log.i(TAG, "FirebaseSignIN: constructor created");
        instance = this;
        repository = AppPreferences.getInstance();
        initLiveData();
        getAuth();
        getFirestore();
        getDatabase();
        getFunctions();
        getStorage();
    }

    /**
     * Public, but calling it again after construction replaces all four LiveData objects, so
     * observers attached to the old ones stop receiving updates.
     */
    public void initLiveData() {
        loggedIn = new MutableLiveData<>();
        userProfile = new MutableLiveData<>();
        ludoStats = new MutableLiveData<>();
        messages = new MutableLiveData<>();
    }

    /**
     * Lazy; the auth listener is added only when auth is first created, which the constructor
     * triggers, so later calls do not add duplicate listeners.
     */
    public FirebaseAuth getAuth() {
        if (auth == null) {
            auth = FirebaseAuth.getInstance();
            auth.addAuthStateListener(authStateChangeListener);
        }
        return auth;
    }

    /**
     * Called from the auth listener on sign-in. The profile is read in every case; for statistics
     * a pending local write takes priority and is pushed to US instead of reading the server copy,
     * so games counted offline or while signed out are not overwritten. After a successful push
     * onStatsWriteResult reads US back.
     */
    void migrateData(com.google.firebase.auth.FirebaseUser user) {
        if (user == null) {
            Log.i(TAG, "migrateData: user null");
            return;
        }
        readUserProfile(user);
        StatsPendingWrite statsPendingWrite = repository.getStatsPendingWrite();
        if (statsPendingWrite != null && statsPendingWrite.isPending()) {
            syncPendingStats(statsPendingWrite);
        } else {
            readUserStats(user);
        }
    }//end method

    /**
     * phone must already be in international form starting with "+"; any other value returns at
     * once without storing the callback or calling it, so the caller gets no failure report. A
     * code sent by SMS can be auto-retrieved within the 60-second timeout.
     */
    public void verifyPhoneNumber(String phone, Activity activity, @Nullable PhoneAuthCallback callback) {
        if (!phone.startsWith("+")) {
            return;
        }
        phoneCallback = callback;
        // auth is read directly instead of through getAuth; the constructor has already set it.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(phoneCallbacks)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Rejects null, empty or shorter-than-6-character codes with onFailure before any network
     * call; a 6-character code such as "123456" is paired with the stored verificationId and sent
     * down the same link-or-sign-in path as automatic verification. Longer codes also pass this
     * check.
     */
    public void verifyCode(String code) {
        if (code == null || code.isEmpty() || code.length() < 6) {
            if (phoneCallback != null)
                phoneCallback.onFailure(new FirebaseException("Verification code is invalid!"));
            return;
        }
        com.google.firebase.auth.PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        linkCredential(getAuth(), credential);
    }

    /**
     * Common step for every credential source (phone, Google ID token, Play Games). When a user is
     * signed in the credential is linked onto that account so its uid, and the AU and US documents
     * keyed by it, stay the same; otherwise it signs in with the credential directly.
     */
    private void linkCredential(FirebaseAuth fbAuth, com.google.firebase.auth.AuthCredential credential) {
        if (fbAuth.getCurrentUser() != null && credential != null) {
            // Analytics events record whether a credential was linked or used for a fresh sign-in.
            MainActivity.getInstance().logEvent("authLinkWithExistingUser", "FirebaseSignIN.authLinkingWithCredential");
            Log.d(TAG, "authLinkingWithCredential: linking with existing account");
            fbAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(task -> onAuthLinkResult(credential, task));
        } else {
            MainActivity.getInstance().logEvent("authLinkWithFreshUser", "fresh user");
            Log.d(TAG, "authLinkingWithCredential: linking with fresh account");
            signInWithCredential(fbAuth, credential, null);
        }
    }

    /**
     * A collision means the credential already belongs to another account; rather than failing,
     * the code signs in to that account, which switches the current uid and makes the auth
     * listener load that account's data. Invalid credentials and all other errors go to
     * onLinkingFailed; the two branches differ only in their log text.
     */
    private void onAuthLinkResult(com.google.firebase.auth.AuthCredential credential, @NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // A successful link keeps the same uid, so onAuthenticated only fills in missing
            // profile details from the newly linked provider.
            com.google.firebase.auth.FirebaseUser user = task.getResult().getUser();
            onAuthenticated(user);
        } else {
            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                Log.d(TAG, "authLinkingWithCredential: UserCollisionException:" + task.getException().getMessage());
                signInWithCredential(getAuth(), credential, null);
            } else if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                Log.d(TAG, "authLinkingWithCredential: InvalidCredentialsException:" + task.getException().getMessage());
                onLinkingFailed(credential, task.getException());
            } else {
                Log.d(TAG, "authLinkingWithCredential: else :" + ((task.getException() != null) ? task.getException().getMessage() : " null"));
                onLinkingFailed(credential, task.getException());
            }
        }
    }

    /**
     * Sends provider details to the server only where the stored profile holds placeholder values:
     * the email when the stored one is not valid, the photo when the stored photo text starts with
     * "dp", and the name when it starts with "Guest". For example, a stored name beginning with
     * "Guest" plus a valid Google display name produces a map with only "name". With no stored
     * profile the map stays empty and updateUserProfileToServer sends nothing.
     */
    private void onAuthenticated(com.google.firebase.auth.FirebaseUser user) {
        if (user == null) {
            Log.i(TAG, "onAuthenticationWithFirebase user is null");
            return;
        }
        UserProfile currentUser = repository.getUserProfile();
        // Builds a UserProfile from the auth user and its provider entries, which is the source of
        // any replacement email, photo and name.
        UserProfile firebaseUser = getUserFromAuth(user);
        int provider = 0;
        if (currentUser != null && currentUser.uat == 3) {
            provider = firebaseUser.uat;
        }
        Map<String, Object> dataMap = new HashMap<>();
        if (currentUser != null) {
            if (!currentUser.isValidEmail() && firebaseUser.isValidEmail()) {
                dataMap.put("email", firebaseUser.getE());
            }
            // getP() and getN() are dereferenced without null checks, so a stored profile must
            // carry non-null photo and name strings.
            if (currentUser.getP().startsWith("dp") && firebaseUser.isValidPhoto()) {
                dataMap.put("photoUrl", firebaseUser.getP());
            }
            if (currentUser.getN().startsWith("Guest") && firebaseUser.isValidName()) {
                dataMap.put("name", firebaseUser.getN());
            }
            if (currentUser.uat == 3) {
                provider = firebaseUser.uat;
            }
        }
        updateUserProfileToServer(dataMap);
        Log.d(TAG, "onAuthenticationWithFirebase: success::");
        // onVerified is called after the profile update has only been started, not after it
        // completes.
        if (phoneCallback != null)
            phoneCallback.onVerified();
    }//end method

    /**
     * Each caller in this class passes null for callback; the result is reported through
     * onSignInWithCredentialResult, onAuthenticated and phoneCallback instead.
     */
    private void signInWithCredential(FirebaseAuth fbAuth, com.google.firebase.auth.AuthCredential credential, @Nullable SignInCallback callback) {
        if (credential == null) {
            Log.i(TAG, "signInWithCredential credential is null");
            callback.onError("credential is null");
            return;
        }
        // The credential is captured so failure handlers receive it along with the task.
        fbAuth.signInWithCredential(credential).addOnCompleteListener(task -> onSignInWithCredentialResult(credential, task));
    }

    /**
     * Success continues in onAuthenticated, while the auth listener separately loads the signed-in
     * user's data. All three failure kinds end in handleSignInFailure; the branches differ only in
     * their log text.
     */
    private void onSignInWithCredentialResult(com.google.firebase.auth.AuthCredential credential, @NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInWithCredential: task success");
            onAuthenticated(task.getResult().getUser());
        } else {
            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                Log.d(TAG, "signInWithCredential: UserCollisionException:" + task.getException().getMessage());
                handleSignInFailure(credential, task.getException());
            } else if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                Log.d(TAG, "signInWithCredential: InvalidCredentialsException:" + task.getException().getMessage());
                handleSignInFailure(credential, task.getException());
            } else {
                Log.d(TAG, "signInWithCredential: else ");
                handleSignInFailure(credential, task.getException());
            }
        }
    }//end method

    /**
     * Reports the failure text to ErrorReporter, using "exception is null" when no exception is
     * given, then forwards the exception to phoneCallback.onError. Server-side failures arrive at
     * onError, while verifyCode's input check uses onFailure.
     */
    private void onLinkingFailed(com.google.firebase.auth.AuthCredential credential, Exception e) {
        String msg = "onLinkingCredentialFailed: " + ((e != null) ? e.getMessage() : "exception is null");
        ErrorReporter.getInstance().logError(TAG, msg);
        if (phoneCallback != null)
            phoneCallback.onError(e);
    }

    /**
     * Same reporting as onLinkingFailed, with its own message prefix so the two paths can be told
     * apart in error reports.
     */
    private void handleSignInFailure(com.google.firebase.auth.AuthCredential credential, Exception e) {
        String msg = "onSignInCredentialFailed: " + ((e != null) ? e.getMessage() : "exception is null");
        ErrorReporter.getInstance().logError(TAG, msg);
        if (phoneCallback != null)
            phoneCallback.onError(e);
    }

    /**
     * Lazy, like the other Firebase getters; the constructor calls it once.
     */
    public com.google.firebase.storage.FirebaseStorage getStorage() {
        if (storage == null)
            storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        return storage;
    }

    /**
     * Builds a Google credential from the one-tap ID token with no access token and follows the
     * same link-or-sign-in path as phone credentials; callback is not passed on, so the outcome
     * arrives through the auth listener and phoneCallback.
     */
    private void firebaseAuthWithGoogle(String idToken, SignInCallback callback) {
        Log.i(TAG, "firebaseAuthWithGoogle started");
        MainActivity.getInstance().logEvent("googleSignInAuth", "FirebaseSignIN.firebaseAuthWithGoogle");
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        linkCredential(getAuth(), credential);
    }//end method

    /**
     * The Play Games credential is built from the account's server auth code; the ID token is only
     * logged as present or absent. callback is used only when building or linking throws, and a
     * null account is just logged.
     */
    public void firebaseAuthWithPlayGames(GoogleSignInAccount googleSignInAccount, @Nullable SignInCallback callback) {
        try {
            if (googleSignInAccount != null) {
                Log.i(TAG, "firebaseAuthWithPlayGames:" + googleSignInAccount.getEmail());
                Log.d(TAG, "firebaseAuthWithPlayGames: idToken received:" + (googleSignInAccount.getIdToken() != null));
                com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.PlayGamesAuthProvider.getCredential(googleSignInAccount.getServerAuthCode());
                linkCredential(getAuth(), credential);
            } else
                Log.i(TAG, "firebaseAuthWithPlayGames: GoogleSignInAccount null");
        } catch (Exception e) {
            Log.i(TAG, "firebaseAuthWithPlayGames.exception::" + e.getMessage());
            if (callback != null)
                callback.onError(e.getMessage());
        }
    }//end method

    /**
     * On success onAuthenticated runs, and independently the auth listener fires and loads the new
     * anonymous user's profile and stats; a failure is only logged.
     */
    public void signInAnonymously() {
        getAuth().signInAnonymously().addOnCompleteListener(task -> onAnonymousSignInResult(task));
    }

    private void onAnonymousSignInResult(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInAnonymously.onComplete: success");
            com.google.firebase.auth.FirebaseUser user = task.getResult().getUser();
            onAuthenticated(user);
        } else
            Log.d(TAG, "signInAnonymously.onComplete: unsuccess");
    }//end method

    /**
     * Exposed as LiveData so callers can observe but not set the value; only this class writes it.
     */
    public LiveData<Boolean> getLoggedInLiveData() {
        return loggedIn;
    }

    public LiveData<LudoStatisticsFirestore> getStatsLiveData() {
        return ludoStats;
    }

    public LiveData<UserProfile> getProfileLiveData() {
        return userProfile;
    }

    /**
     * Writes to the repository before posting, so code reading repository.getUserProfile right
     * after sees the new value before observers run; postValue lets this run from any thread. A
     * null value is logged to Crashlytics and ignored, leaving the previous profile in place.
     */
    private void setUserProfileLocally(UserProfile value) {
        if (value == null) {
            Log.d(TAG, "setUserNameLocally: value is null");
            FirebaseCrashlytics.getInstance().log("FirebaseSignIN.setUserNameLocally value is null");
            return;
        }
        repository.setUserProfile(value);
        userProfile.postValue(value);
    }

    /**
     * fillMissingStats runs first, so a server document missing a section, for example no ms4
     * data, still yields non-null sub-objects that the update methods dereference without checks.
     * Null input is logged and ignored.
     */
    void setLudoStatsLocally(LudoStatisticsFirestore stats) {
        if (stats == null) {
            Log.d(TAG, "setLudoStatsLocally: value is null");
            FirebaseCrashlytics.getInstance().log("FirebaseSignIN .setLudoStatsLocally value is null");
            return;
        }
        fillMissingStats(stats);
        Log.d(TAG, "setLudoStatsLocally: " + stats.toString());
        repository.setStatistics(stats);
        ludoStats.postValue(stats);
    }

    /**
     * A null user falls back to the current uid, which is how the Cloud Function success handlers
     * refresh the profile after a server change. Any earlier listener is removed first, so at most
     * one profile listener is active. MetadataChanges.INCLUDE makes the listener fire again when a
     * cached snapshot is confirmed by the server, which onUserProfileEvent waits for.
     */
    private void readUserProfile(com.google.firebase.auth.FirebaseUser user) {
        String uid;
        if (user != null)
            uid = user.getUid();
        else
            uid = getCurrentUid();
        Log.d(TAG, "readUserProfile: uid:" + uid);
        // getCurrentUid returns "" when signed out, so the isEmpty test is what stops a read with
        // no user.
        if (uid == null || uid.isEmpty()) {
            Log.d(TAG, "readUserName: unknown user");
            return;
        }
        removeUserProfileListener();
        userProfileRegistration = getFirestore()
                .collection("AU")
                .document(uid)
                .addSnapshotListener(MetadataChanges.INCLUDE, userProfileListener);
    }//end method

    /**
     * Same one-shot fresh-read pattern as readUserProfile, for the statistics document in
     * collection US keyed by uid.
     */
    private void readUserStats(com.google.firebase.auth.FirebaseUser user) {
        String uid;
        if (user != null)
            uid = user.getUid();
        else
            uid = getCurrentUid();
        if (uid == null || uid.isEmpty()) {
            Log.d(TAG, "readUserStats: not getting current user uid");
            return;
        }
        removeUserStatsListener();
        userStatsRegistration = getFirestore()
                .collection("US")
                .document(uid)
                .addSnapshotListener(MetadataChanges.INCLUDE, (value, e) -> onUserStatsEvent(value, e));
    }//end method

    /**
     * Replaces only null sections with new objects and keeps existing counts, so stats read from
     * an older or partial document can be updated without null checks in the update methods.
     */
    private void fillMissingStats(LudoStatisticsFirestore stats) {
        if (stats.getC() == null)
            stats.setC(new Coins());
        if (stats.getE() == null)
            stats.setE(new ComputerStats());
        if (stats.getH() == null)
            stats.setH(new ComputerStats());
        if (stats.getN() == null)
            stats.setN(new ComputerStats());
        if (stats.getMs() == null)
            stats.setMs(new MultiplayerStats());
        if (stats.getMs4() == null)
            stats.setMs4(new MultiplayerStats());
    }

    /**
     * Called both before registering again and from inside the listener after its first server
     * snapshot; the field keeps the removed registration.
     */
    private void removeUserProfileListener() {
        if (userProfileRegistration != null) {
            userProfileRegistration.remove();
            Log.d(TAG, "removeUserProfileEventListener: ");
        }
    }

    private void removeUserStatsListener() {
        if (userStatsRegistration != null)
            userStatsRegistration.remove();
    }

    /**
     * Top-level user values take precedence; any missing name, photo or email is taken from the
     * first provider entry that has one. A missing name becomes a generated guest name and a
     * missing email falls back to AppUtils.userEmail. A null user returns an empty UserProfile.
     */
    public UserProfile getUserFromAuth(com.google.firebase.auth.FirebaseUser user) {
        UserProfile currentUser = new UserProfile();
        if (user == null)
            return currentUser;
        for (UserInfo pro : user.getProviderData()) {
            Log.d(TAG, "getUserFromAuth: provider:" + pro.getProviderId());
        }

        String name = user.getDisplayName();
        Uri photo = user.getPhotoUrl();
        String email = user.getEmail();
        String provider = null;
        // Checked in the order getProviderData returns the entries.
        for (UserInfo up : user.getProviderData()) {
            if (name == null && up.getDisplayName() != null)
                name = up.getDisplayName();
            if (photo == null && up.getPhotoUrl() != null)
                photo = up.getPhotoUrl();
            if (email == null && up.getEmail() != null && !up.getEmail().isEmpty())
                email = up.getEmail();
            // Overwritten on every pass, so with several linked providers the last entry decides
            // uat; for example entries playgames.google.com then google.com give uat 0.
            provider = up.getProviderId();
            Log.d(TAG, "getUserFromAuth: email:" + email);
        }
        if (name == null || name.isEmpty())
            name = AppUtils.generateGuestName();
        if ((email == null || email.isEmpty()) && AppUtils.userEmail != null && !AppUtils.userEmail.isEmpty())
            email = AppUtils.userEmail;
        if (email != null && !email.isEmpty())
            currentUser.setE(email);
        currentUser.setC(AppUtils.getCountryCode());
        currentUser.setN(name);
        // Concatenating with "" turns a null Uri into the text "null" rather than leaving the
        // field null.
        currentUser.setP(photo + "");
        // auth type: 0 Google, 1 Play Games, 2 Facebook
        if (Objects.equals(provider, "google.com"))
            currentUser.uat = 0;
        else if (Objects.equals(provider, "facebook.com"))
            currentUser.uat = 2;
        else if (Objects.equals(provider, "playgames.google.com"))
            currentUser.uat = 1;
        return currentUser;
    }//end method

    /**
     * send changed profile data to the server
     *
     * @param map new data
     */
    public void updateUserProfileToServer(Map<String, Object> map) {
        // Null or empty maps are skipped, so onAuthenticated can call this whenever it likes. On
        // success onUserProfileUpdated re-arms the profile listener so the server's result is read
        // back into local state; on failure a long toast shows the map and the error.
        Log.d(TAG, "updateUserProfileToServer: called with data:" + map);
        if (getCurrentUid() != null && map != null && map.size() > 0) {
            getFunctions()
                    .getHttpsCallable("updateUserProfile")
                    .call(map)
                    .addOnSuccessListener(result -> onUserProfileUpdated(result))
                    .addOnFailureListener(e -> onUserProfileUpdateFailed(map, e));
        }
    }//end method

    /**
     * Static because it needs only its arguments and TAG; the toast includes the full map that was
     * sent.
     */
    private static void onUserProfileUpdateFailed(Map map, Exception e) {
        ToastHelper.getInstance().showLongToast(TAG, "addVerificationToServer data:" + map + " error:" + e.getMessage());
    }

    /**
     * Lazy; shared by the profile listener, the statistics listener and sendStatsToServer.
     */
    public FirebaseFirestore getFirestore() {
        if (firestore == null) {
            firestore = FirebaseFirestore.getInstance();
        }
        return firestore;
    }

    /**
     * Lazy; shared by every callable Cloud Function request except cancelDeletionRequest, which
     * fetches its own default instance.
     */
    public FirebaseFunctions getFunctions() {
        if (functions == null)
            functions = FirebaseFunctions.getInstance();
        return functions;
    }

    /**
     * Uses an explicitly given database URL rather than the default one from the app
     * configuration.
     */
    public FirebaseDatabase getDatabase() {
        if (database == null)
            database = FirebaseDatabase.getInstance("https://realtime-db.example/");
        return database;
    }

    /**
     * Requires initGoogleSignInClient to have run. First offers accounts already authorised for
     * this app; if none can be offered, onOneTapFailure retries with signUpRequest, which offers
     * every Google account on the device.
     */
    public void beginSignIn(Activity activity) {
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(result -> launchSignInIntent(activity, result))
                .addOnFailureListener(e -> onOneTapFailure(activity, e));
    }

    /**
     * Uses request code 2, so the chosen account comes back through the activity's
     * onActivityResult, and this manager's onActivityResult handles code 2 as a one-tap result.
     * The casts require activity to be a MainActivity.
     */
    private static void launchSignInIntent(Activity activity, BeginSignInResult result) {
        try {
            // 2 is the one-tap request code handled in onActivityResult
            activity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(),
                    2, null, 0, 0, 0);
            ((MainActivity) activity).logEvent("googleSignInBegin", "FirebaseSignIN.signIn(activity)");
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.i(TAG, "Couldn't start One Tap UI: " + e.getMessage());
            ((MainActivity) activity).logEvent("googleSignInBeginException", "FirebaseSignIN.signIn().catch()");
        }
    }

    /**
     * Falls back to the sign-up request after logging an analytics event.
     */
    private void onOneTapFailure(Activity activity, Exception e) {
        Log.i(TAG, "failure One Tap UI: " + e.getMessage());
        ((MainActivity) activity).logEvent("googleSignInFailure", "FirebaseSignIN.signIn(activity).onFailure");
        beginGoogleSignIn(activity);
    }

    /**
     * Second and last attempt: its failure is only logged and no further fallback is tried.
     */
    private void beginGoogleSignIn(Activity activity) {
        oneTapClient.beginSignIn(signUpRequest)
                .addOnSuccessListener(result -> startOneTapSignUp(activity, result))
                .addOnFailureListener(e -> onSignUpOneTapFailure(e));
    }

    /**
     * Uses the same request code 2 as the sign-in path, so both one-tap variants share one branch
     * in onActivityResult; unlike that path it logs no analytics event.
     */
    private static void startOneTapSignUp(Activity activity, BeginSignInResult result) {
        try {
            activity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(),
                    2, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.i(TAG, "Couldn't start sign up One Tap UI: " + e.getLocalizedMessage());
        }
    }

    private static void onSignUpOneTapFailure(Exception e) {
        Log.i(TAG, "failure sign up One Tap UI: " + e.getLocalizedMessage());
    }

    /**
     * Must run before beginSignIn. Both requests use the server client id from
     * default_web_client_id, so the returned ID token is issued for that server client, and they
     * differ only in setFilterByAuthorizedAccounts. The GoogleSignInClient passed in is stored and
     * returned unchanged.
     */
    public GoogleSignInClient initGoogleSignInClient(Activity activity, GoogleSignInClient googleSignInClient) {
        Log.i(TAG, "initialisedGoogleSignInClient");
        oneTapClient = Identity.getSignInClient(activity);
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(activity.getString(R.string.default_web_client_id))
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .build();
        signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(activity.getString(R.string.default_web_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();

        this.googleSignInClient = googleSignInClient;
        return googleSignInClient;
    }

    /**
     * Returns null rather than an empty list when nobody is signed in; otherwise one AuthAccount
     * per provider entry, each answering only getProviderId from the captured UserInfo.
     */
    public List<AuthAccount> getProviders() {
        List<AuthAccount> accounts = new ArrayList<>();
        if (getAuth().getCurrentUser() != null) {
            for (UserInfo pro : getAuth().getCurrentUser().getProviderData()) {
                accounts.add(new AuthAccount() {
                    @Override
                    public String getProviderId() {
                        return pro.getProviderId();
                    }
                });
            }
        } else
            return null;
        return accounts;
    }

    /**
     * Adds entryFees to the coin total tc, so its sign decides the direction; for example tc 500
     * with entryFees -100 becomes 400. Then counts one game in the matching section: computer
     * modes match a Difficulty name or "Snake", online modes the player count "2" or "4". An
     * unmatched mode still changes tc and is queued. Any exception is logged and nothing is
     * queued.
     */
    public void updateStatsOnGameStart(boolean isVsComputer, String gameMode, int entryFees) {
        try {
            LudoStatisticsFirestore stats = repository.getStatistics();
            Coins coins = stats.getC();
            coins.setTc(coins.getTc() + entryFees);
            if (isVsComputer) {
                if (gameMode.equals(ComputerMode.Difficulty.EASY.name())) {//easy
                    stats.getE().setT(stats.getE().getT() + 1);
                } else if (gameMode.equals(ComputerMode.Difficulty.NORMAL.name())) {
                    stats.getN().setT(stats.getN().getT() + 1);
                } else if (gameMode.equals(ComputerMode.Difficulty.HARD.name())) {
                    stats.getH().setT(stats.getH().getT() + 1);
                } else if (gameMode.equals("Snake")) {
                    stats.s.t++;
                }
            } else {
                if (gameMode.equals("2")) {
                    stats.getMs().setTo(stats.getMs().getTo() + 1);
                } else if (gameMode.equals("4")) {
                    stats.getMs4().setTo(stats.getMs4().getTo() + 1);
                }
            }
            // Only stores and marks the write pending; the server push happens on the next
            // syncPendingStats, for example after a game over or sign-in.
            queueStatsWrite(stats);
        } catch (Exception e) {
            String msg = "FirebaseSign.updateOnLudoGameStarted:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * When setDay is true, d is replaced with day before the coins are added; for example tc 200
     * with coins 50 becomes 250. Like the other updates, the result is queued and not pushed right
     * away.
     */
    public void updateCoins(int coins, boolean setDay, int day) {
        LudoStatisticsFirestore stats = repository.getStatistics();
        Coins newCoins = stats.getC();
        if (setDay)
            newCoins.setD(day);
        newCoins.setTc(newCoins.getTc() + coins);
        stats.setC(newCoins);
        queueStatsWrite(stats);
    }//end method

    //update statistics on both local and server
    public void updateStatsOnGameOver(boolean isVsComputer, String gameMode, int coins, boolean isWinner, @Nullable ResultCallback<Boolean> dataCallback) {
        // Adds coins to tc, then records the outcome. For the three difficulties and both online
        // modes, a win that brings wi to a multiple of 3 calls dataCallback with true: wi going
        // from 8 to 9 triggers it, 9 to 10 does not. Losses and Snake results do not call it.
        // Online wins go through recordWin; online losses add to lo and reset the streak ws to 0.
        try {
            LudoStatisticsFirestore stats = repository.getStatistics();
            Coins gameCoins = stats.getC();
            gameCoins.setTc(gameCoins.getTc() + coins);
            if (isVsComputer) {
                if (gameMode.equals(ComputerMode.Difficulty.EASY.name())) {
                    if (isWinner) {
                        stats.getE().setWi(stats.getE().getWi() + 1);
                        // The check reads the count after the increment, so the third, sixth and
                        // ninth wins trigger the callback.
                        if (stats.getE().getWi() % 3 == 0)
                            notifySuccess(dataCallback);
                    } else
                        stats.getE().setLs(stats.getE().getLs() + 1);
                } else if (gameMode.equals(ComputerMode.Difficulty.NORMAL.name())) {
                    if (isWinner) {
                        stats.getN().setWi(stats.getN().getWi() + 1);
                        if (stats.getN().getWi() % 3 == 0)
                            notifySuccess(dataCallback);
                    } else
                        stats.getN().setLs(stats.getN().getLs() + 1);
                } else if (gameMode.equals(ComputerMode.Difficulty.HARD.name())) {
                    if (isWinner) {
                        stats.getH().setWi(stats.getH().getWi() + 1);
                        if (stats.getH().getWi() % 3 == 0)
                            notifySuccess(dataCallback);
                    } else
                        stats.getH().setLs(stats.getH().getLs() + 1);
                } else if (gameMode.equals("Snake")) {
                    if (isWinner) {
                        stats.s.w++;
                    } else
                        stats.s.l++;
                }
            } else {
                if (gameMode.equals("2")) {
                    MultiplayerStats newStats = stats.getMs();
                    if (isWinner) {
                        stats.setMs(recordWin(newStats));
                        if (stats.getMs().getWi() % 3 == 0)
                            notifySuccess(dataCallback);
                    } else {
                        stats.getMs().setLo(stats.getMs().getLo() + 1);
                        stats.getMs().setWs(0);
                    }
                } else if (gameMode.equals("4")) {
                    MultiplayerStats newStats = stats.getMs4();
                    if (isWinner) {
                        stats.setMs4(recordWin(newStats));
                        if (stats.getMs4().getWi() % 3 == 0)
                            notifySuccess(dataCallback);
                    } else {
                        stats.getMs4().setLo(stats.getMs4().getLo() + 1);
                        stats.getMs4().setWs(0);
                    }
                }
            }
            // queueStatsWrite has just saved the write with pending true, so the copy read next is
            // pending and the push starts immediately when a user is signed in; this also carries
            // along changes queued earlier by game start, kill and capture updates.
            queueStatsWrite(stats);
            StatsPendingWrite pendingWrite = repository.getStatsPendingWrite();
            pendingWrite.setStats(stats);
            if (pendingWrite.isPending())
                syncPendingStats(pendingWrite);
        } catch (Exception e) {
            String msg = "FirebaseSign.updateOnLudoGameOver::" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }//end method

    /**
     * Shared by every win branch; a null callback simply means the caller did not ask to be
     * notified.
     */
    private void notifySuccess(@Nullable ResultCallback<Boolean> dataCallback) {
        if (dataCallback != null)
            dataCallback.onResult(true);
    }

    //store stats locally and mark them as pending for the server
    private void queueStatsWrite(LudoStatisticsFirestore stats) {
        // Without a signed-in user the write is still saved with pending true and whatever uid it
        // already held, and an error text is posted to messages. setLudoStatsLocally runs last so
        // observers get the new stats even when the server push happens later or never.
        StatsPendingWrite statsPendingWrite = repository.getStatsPendingWrite();
        statsPendingWrite.setPending(true);
        statsPendingWrite.setStats(stats);
        if (getAuth().getCurrentUser() != null)
            statsPendingWrite.setUid(getAuth().getCurrentUser().getUid());
        else
            messages.postValue("Authentication error,Please sign in!");
        repository.setStatsPendingWrite(statsPendingWrite);
        setLudoStatsLocally(stats);
    }

    /**
     * Reads the message entry from the function's result, which must be a Map, then re-reads the
     * profile so changes made on the server reach local state.
     */
    private void onPurchaseDataSaved(HttpsCallableResult result) {
        Log.d(TAG, "callable.Success: " + ((Map) result.getData()).get("message"));
        readUserProfile(null);
    }

    /**
     * Shows the whole purchase and the error in a long toast besides logging it.
     */
    private static void onPurchaseDataError(Purchase dataMap, Exception e) {
        Log.e(TAG, "callable.Error: ", e);
        ToastHelper.getInstance().showLongToast(TAG, "data:" + dataMap.toString() + " error:" + e.getMessage());
    }

    /**
     * Only the first product id is sent, so getProducts must be non-empty. The purchase fields are
     * wrapped under the key premiumData for the addPremiumData function; getInstance() here
     * returns this same singleton.
     */
    public void addPurchaseToServer(Purchase dataMap) {
        Log.d(TAG, "addPurchaseDataToServer: " + dataMap.toString());
        Map<String, Object> newPurchase = new HashMap<>();
        newPurchase.put("orderId", dataMap.getOrderId());
        newPurchase.put("productId", dataMap.getProducts().get(0));  //product Id
        newPurchase.put("purchaseTime", dataMap.getPurchaseTime());
        newPurchase.put("purchaseToken", dataMap.getPurchaseToken());
        newPurchase.put("isAutoRenewing", dataMap.isAutoRenewing());
        newPurchase.put("purchaseState", dataMap.getPurchaseState());
        getInstance().getFunctions().getHttpsCallable("addPremiumData")
                .call(Collections.singletonMap("premiumData", newPurchase))
                .addOnSuccessListener(result -> onPurchaseDataSaved(result))
                .addOnFailureListener(e -> onPurchaseDataError(dataMap, e));
    }

    /**
     * A signed-out user gets false at once without any network call; otherwise the callback later
     * receives true or false depending on whether the reportUser function call succeeds. The
     * callback may be null.
     */
    public void reportUser(String reportedUid, String reason, String gameId, @Nullable ResultCallback<Boolean> callback) {
        // Check that the user is logged in
        String currentUid = getCurrentUid();
        if (currentUid == null || currentUid.isEmpty()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Create the data to send to the Firebase Function
        Map<String, Object> reportData = new HashMap<>();
        reportData.put("reportedUid", reportedUid);
        reportData.put("reason", reason);
        reportData.put("gameId", gameId);

        getFunctions().getHttpsCallable("reportUser")
                .call(reportData)
                .addOnSuccessListener(result -> onReportUserSuccess(callback, result))
                .addOnFailureListener(e -> onReportUserFailure(callback, e));
    }

    /**
     * true means only that the function call returned without error; the result body is not
     * inspected.
     */
    private static void onReportUserSuccess(@Nullable ResultCallback<Boolean> callback, HttpsCallableResult result) {
        Log.d(TAG, "reportUser: success");
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * The callback is told before the error is logged.
     */
    private static void onReportUserFailure(@Nullable ResultCallback<Boolean> callback, Exception e) {
        if (callback != null) {
            callback.onResult(false);
        }
        Log.d(TAG, "reportUser: error:" + e.getMessage());
    }

    /**
     * Skips the call when the cached profile has pet or pt equal to 0, which the log text treats
     * as already reset or never bought; with no cached profile the call is still made. On success
     * the profile is re-read; failures are only logged.
     */
    public void resetPremiumPurchase() {
        try {
            UserProfile profile = userProfile.getValue();
            if (profile != null && (profile.pet == 0 || profile.pt == 0)) {
                Log.d(TAG, "resetPremiumPurchase: already reset or not purchased yet");
                return;
            }
            getFunctions().getHttpsCallable("resetPremiumPurchase")
                    .call()
                    .addOnSuccessListener(result -> onPremiumResetDone(result))
                    .addOnFailureListener(e -> onPremiumResetFailure(e));
        } catch (Exception e) {
            String msg = "resetPremiumPurchase:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    private static void onPremiumResetFailure(Exception e) {
        Log.d(TAG, "resetPremiumPurchase: onfailure:" + e.getMessage());
    }

    private void onPremiumResetDone(HttpsCallableResult result) {
        readUserProfile(null);
    }

    /**
     * Acts only with a signed-in user, non-null stats and the pending flag set; otherwise nothing
     * happens and the stored write stays pending for the next sign-in in migrateData or the next
     * game over. The stats are stamped with the current time in t before sending.
     */
    public void syncPendingStats(StatsPendingWrite write) {
        Log.d(TAG, "updateUserStatsToServer: isPending:" + write.isPending());
        if (getAuth().getCurrentUser() != null && write.getStats() != null && write.isPending()) {
            write.getStats().setT(System.currentTimeMillis());
            // The lambda captures this same write object, so onStatsWriteResult updates and saves
            // the write that was sent, including its new timestamp.
            sendStatsToServer(write.getStats(), isSuccess -> onStatsWriteResult(write, isSuccess));
        }
    }

    /**
     * SetOptions.merge writes only the fields present in stats and keeps any other fields of the
     * US document. When signed out or given null stats, dataCallback is not called, so the
     * caller's pending flag is left as it was.
     */
    private void sendStatsToServer(LudoStatisticsFirestore stats, @Nullable ResultCallback<Boolean> dataCallback) {
        Log.d(TAG, "updateUserStatsToServer: ludostats:");
        if (getAuth().getCurrentUser() != null && stats != null) {
            String uid = getAuth().getCurrentUser().getUid();
            getFirestore()
                    .collection("US")
                    .document(uid)
                    .set(stats, SetOptions.merge())
                    .addOnCompleteListener(task -> onStatsUpdateResult(dataCallback, task));
        }
    }

    /**
     * Reports task success as true or false; the exception of a failed task is not passed on.
     */
    private static void onStatsUpdateResult(@Nullable ResultCallback<Boolean> dataCallback, @NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "updateUserStatsToServer: successful");
            if (dataCallback != null)
                dataCallback.onResult(true);
        } else {
            if (dataCallback != null)
                dataCallback.onResult(false);
        }
    }

    /**
     * Writes under TH, then the uid, then themeName, using updateChildren, so fields not in
     * themeType.toMap() are kept. The callback runs only on success, a failure is silent, and
     * nothing happens when no user is signed in.
     */
    public void saveThemeInfo(String themeName, SingleThemeInfo themeType, ThemeInfoCallback callback) {
        com.google.firebase.database.DatabaseReference dbRef = getDatabaseReference();
        com.google.firebase.auth.FirebaseUser currentUser = getAuth().getCurrentUser();
        if (dbRef != null && currentUser != null)
            dbRef.child("TH")
                    .child(currentUser.getUid())
                    .child(themeName)
                    .updateChildren(themeType.toMap())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (callback != null)
                                callback.onThemeInfo(themeName, themeType);
                        }
                    });
    }

    /**
     * Reads the same TH path that saveThemeInfo writes. When no user is signed in the callback is
     * not called. A failed read reaches both listeners: the completion handler and the failure
     * logger.
     */
    public void loadThemeInfo(String themeName, ThemeInfoCallback callback) {
        Log.i(TAG, "getThemeInfo::" + themeName);
        com.google.firebase.database.DatabaseReference dbRef = getDatabaseReference();
        com.google.firebase.auth.FirebaseUser currentUser = getAuth().getCurrentUser();
        if (currentUser != null)
            dbRef.child("TH")
                    .child(currentUser.getUid())
                    .child(themeName)
                    .get()
                    .addOnCompleteListener(task ->
                            onThemeInfoLoaded(callback, task))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i(TAG, "getThemeInfo error::" + e.getMessage());
                        }
                    });
    }

    /**
     * A missing value yields a default SingleThemeInfo(false, Constants.themeIndex(themeName), 0),
     * so a theme never saved still gets an answer. The snapshot key is the last path segment,
     * which is the themeName that was asked for.
     */
    private static void onThemeInfoLoaded(ThemeInfoCallback callback, @NonNull Task<com.google.firebase.database.DataSnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.database.DataSnapshot dataSnapshot = task.getResult();
            String themeName = dataSnapshot.getKey();
            SingleThemeInfo themeType = dataSnapshot.getValue() != null ? dataSnapshot.getValue(SingleThemeInfo.class) : new SingleThemeInfo(false, Constants.themeIndex(themeName), 0);
            if (callback != null) {
                callback.onThemeInfo(themeName, themeType);
            }
        } else
            Log.i(TAG, "getThemeInfo::unsuccessfull::" + task.getException().getMessage());
    }

    /**
     * Root reference of the configured Realtime Database; each theme method builds its path from
     * here.
     */
    public com.google.firebase.database.DatabaseReference getDatabaseReference() {
        return getDatabase().getReference();
    }

    /**
     * Re-arms the one-shot profile listener so the server-side result of the update is read back
     * into local state.
     */
    private void onUserProfileUpdated(HttpsCallableResult result) {
        Log.d(TAG, "updateUserProfileToServer: success");
        readUserProfile(null);
    }

    /**
     * Cached snapshots are ignored and leave the listener in place; the first snapshot that comes
     * from the server is stored and the listener removed, making this a one-shot fresh read.
     * Errors and a missing document also leave the listener registered.
     */
    private void onUserProfileEvent(com.google.firebase.firestore.DocumentSnapshot value, FirebaseFirestoreException error) {
        Log.d(TAG, "userProfileEventListener called: ");
        if (error != null) {
            Log.d(TAG, "userProfileEventListener.error: " + error.getMessage());
            return;
        }
        if (value != null && value.exists()) {
            if (!value.getMetadata().isFromCache()) {
                Log.d(TAG, "userProfileEventListener : fresh data from server::" + value.getId());
                UserProfile newUserProfile = value.toObject(UserProfile.class);
                if (newUserProfile != null) {
                    setUserProfileLocally(newUserProfile);
                    removeUserProfileListener();
                }
            } else
                Log.d(TAG, "userProfileEventListener:Stale data from cache::" + value.getId());
        }
    }

    /**
     * Same one-shot rule as the profile listener, for statistics. Here the listener is removed
     * after a server snapshot even if toObject gives null, and setLudoStatsLocally then ignores
     * that null.
     */
    private void onUserStatsEvent(com.google.firebase.firestore.DocumentSnapshot value, FirebaseFirestoreException error) {
        if (error != null) {
            Log.d(TAG, "readUserStats.onEvent.error: " + error.getMessage());
            return;
        }
        if (value != null && value.exists()) {
            if (!value.getMetadata().isFromCache()) {
                Log.d(TAG, "readUserStats.onEvent: fresh value");
                LudoStatisticsFirestore stats = value.toObject(LudoStatisticsFirestore.class);
                setLudoStatsLocally(stats);
                removeUserStatsListener();
            } else
                Log.d(TAG, "readUserStats.onEvent: cached value");
        } else
            Log.d(TAG, "readUserStats.onEvent: value is either null or not exist");
    }//end method

    /**
     * Returns "" rather than null when signed out, which is why readUserProfile, readUserStats and
     * reportUser test isEmpty.
     */
    public String getCurrentUid() {
        return getAuth().getCurrentUser() != null ? getAuth().getCurrentUser().getUid() : "";
    }


    /**
     * A result that is not RESULT_OK returns before the request code is checked. Request code 9003
     * goes to the Play Games path with its server auth code; code 2 goes to the Google ID token
     * path. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, SignInCallback callback) {
        if (resultCode != Activity.RESULT_OK)
            return;
        // 9003: Play Games sign-in result, 2: one-tap sign-in result
        if (requestCode == 9003) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult with ApiException.class throws that exception when the sign-in intent
                // holds a failure, which the catch below logs with its status code.
                GoogleSignInAccount googleSignInAccount = task.getResult(com.google.android.gms.common.api.ApiException.class);
                Log.i(TAG, "onActivityResult->firebaseAuthWithGoogle:" + googleSignInAccount.getEmail());
                firebaseAuthWithPlayGames(googleSignInAccount, callback);
            } catch (com.google.android.gms.common.api.ApiException e) {
                int statusCode = e.getStatus().getStatusCode();
                e.printStackTrace();
                Log.i(TAG, "onActivityResult->ApiException:" + e.getMessage() + " msg:" + statusCode);
            }
        } else if (requestCode == 2) {
            try {
                // Throws ApiException when the intent carries no usable credential; the status
                // codes handled below come from this call.
                String idToken = oneTapClient.getSignInCredentialFromIntent(data).getGoogleIdToken();
                Log.i(TAG, "onActivityResult->onetapsignIN: idToken received:" + (idToken != null));
                if (idToken != null) {
                    // Got an ID token from Google. Use it to authenticate
                    // with Firebase.
                    firebaseAuthWithGoogle(idToken, callback);
                }
                // Logged even when no ID token came back and nothing was authenticated.
                MainActivity.getInstance().logEvent("googleSignInOnActivity", "FirebaseSignIN.onActivityResult");
            } catch (com.google.android.gms.common.api.ApiException e) {
                MainActivity.getInstance().logEvent("googleSignInOnActivityApiException", "FirebaseSignIN.onActivityResult.ApiException");
                e.printStackTrace();
                Log.i(TAG, "onActivityResult->REQ_ONE_TAP->ApiException::" + e.getMessage());
                switch (e.getStatusCode()) {
                    case 16: // canceled
                        Log.i(TAG, "One-tap dialog was closed.");
                        break;
                    case 7: // network error
                        Log.i(TAG, "One-tap encountered a network error.");
                        break;
                    default:
                        Log.i(TAG, "Couldn't get credential from result."
                                + e.getLocalizedMessage());
                        break;
                }
            }
        }
    }//end method

    /**
     * Increments the kill counter kt of the matching section (ld for Snake), then queues the write
     * without pushing it; the next syncPendingStats sends it. An unmatched mode queues unchanged
     * stats, and any exception is logged instead of queued.
     */
    public void recordKill(boolean isVsComputer, String gameMode) {
        try {
            LudoStatisticsFirestore stats = repository.getStatistics();
            if (isVsComputer) {
                if (gameMode.equals(ComputerMode.Difficulty.EASY.name())) {//easy
                    stats.getE().setKt(stats.getE().getKt() + 1);
                } else if (gameMode.equals(ComputerMode.Difficulty.NORMAL.name())) {
                    stats.getN().setKt(stats.getN().getKt() + 1);
                } else if (gameMode.equals(ComputerMode.Difficulty.HARD.name())) {
                    stats.getH().setKt(stats.getH().getKt() + 1);
                } else if (gameMode.equals("Snake")) {
                    stats.s.ld++;
                }
            } else {
                if (gameMode.equals("2")) {
                    stats.getMs().setKt(stats.getMs().getKt() + 1);
                } else if (gameMode.equals("4")) {
                    stats.getMs4().setKt(stats.getMs4().getKt() + 1);
                }
            }
            queueStatsWrite(stats);
        } catch (Exception e) {
            String msg = "FirebaseSign.onTokenKill:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    //when my token captured by opponent
    public void recordTokenCapture(boolean isVsComputer, String gameMode) {
        // Counts a captured own token: sk for Snake and mt for the online modes "2" and "4", then
        // queues the stats without pushing them. Exceptions are logged and nothing is queued.
        try {
            LudoStatisticsFirestore stats = repository.getStatistics();
            if (isVsComputer) {
                if (gameMode.equals(ComputerMode.Difficulty.EASY.name())) {//easy

                } else if (gameMode.equals(ComputerMode.Difficulty.NORMAL.name())) {

                } else if (gameMode.equals(ComputerMode.Difficulty.HARD.name())) {

                } else if (gameMode.equals("Snake")) {
                    stats.s.sk++;
                }
            } else {
                if (gameMode.equals("2")) {
                    stats.getMs().mt++;
                } else if (gameMode.equals("4")) {
                    stats.getMs4().mt++;
                }
            }
            queueStatsWrite(stats);
        } catch (Exception e) {
            String msg = "onMyTokenCaptured:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * On success the pending flag is cleared and US is re-read so local state matches the merged
     * document; on failure the write stays pending and is retried at the next sign-in or game
     * over. The write is saved back in both cases, which also keeps the timestamp set in
     * syncPendingStats.
     */
    private void onStatsWriteResult(StatsPendingWrite write, Boolean success) {
        if (success) {
            readUserStats(null);
            write.setPending(false);
        } else
            write.setPending(true);
        repository.setStatsPendingWrite(write);
    }
    /**
     * Adds one win and extends the streak ws; the best streak hws goes up by one whenever the
     * streak passes it. For example ws 4 and hws 4 become ws 5 and hws 5, while ws 2 and hws 6
     * become ws 3 and hws 6. A null input is returned as null.
     */
    private MultiplayerStats recordWin(MultiplayerStats stats) {
        if (stats != null) {
            stats.setWi(stats.getWi() + 1);
            stats.setWs(stats.getWs() + 1);
            if (stats.getWs() > stats.getHws())
                stats.setHws(stats.getHws() + 1);
        }
        return stats;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before getAuth
     * can trigger a profile read, even though it is declared at the end of the class.
     */
    private final EventListener<com.google.firebase.firestore.DocumentSnapshot> userProfileListener = (value, error) -> onUserProfileEvent(value, error);

    /**
     * Fetches the default FirebaseFunctions instance directly instead of using getFunctions. On
     * success the callback gets true and the profile is re-read so the server's change reaches
     * local state; on failure, or when building the call throws, the callback gets false.
     */
    public void cancelDeletionRequest(@Nullable final ResultCallback<Boolean> callback) {
        try {
            FirebaseFunctions functions = FirebaseFunctions.getInstance();
            // Call the "cancelDeletionRequest" Cloud Function. No data needs to be passed.
            functions.getHttpsCallable("cancelDeletionRequest")
                    .call()
                    .addOnSuccessListener(result -> onDeletionCancelled(callback, result))
                    .addOnFailureListener(e -> onCancelDeletionFailed(callback, e));
        } catch (Exception e) {
            if (callback != null) callback.onResult(false);
            String msg = "cancelledDeletionRequest:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * The callback is told before the profile re-read starts, so it can run while the local
     * profile still shows the old state.
     */
    private void onDeletionCancelled(@Nullable ResultCallback<Boolean> callback, HttpsCallableResult result) {
        Log.d("Firebase", "Deletion request cancelled.");
        if (callback != null) callback.onResult(true);
        readUserProfile(null);
    }

    /**
     * Logs with the full exception and reports false; the profile is not re-read on failure.
     */
    private static void onCancelDeletionFailed(@Nullable ResultCallback<Boolean> callback, Exception e) {
        Log.e("Firebase", "Failed to cancel deletion request: ", e);
        if (callback != null) callback.onResult(false);
    }
}
