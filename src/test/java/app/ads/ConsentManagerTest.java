/*
 * Checks, under Robolectric, that ConsentManager allows ad requests outside the EEA and blocks
 * them in the EEA until a consent request finishes without a form error. The same instance answers
 * differently after Locale.setDefault, so the region is read from the default locale on each call.
 */
package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentManagerTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void newProcess() throws Exception {
        // The singleton outlives a Robolectric test; each test starts as a new app process would.
        Field instance = ConsentManager.class.getDeclaredField("instance");
        // The field is static, so it is set with a null receiver; the next getInstance call then
        // starts with no stored instance.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreLocale() {
        // Locale.setDefault applies to the whole JVM; restoring it keeps later tests from running
        // with GERMANY.
        Locale.setDefault(locale);
    }

    @Test
    public void adsNeedConsentOnlyInTheEea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentManager consent = ConsentManager.getInstance(activity);

        Locale.setDefault(Locale.US);
        assertTrue(consent.canRequestAds());

        Locale.setDefault(Locale.GERMANY);
        assertFalse(consent.canRequestAds());

        // A one-element array lets the lambda store a result the test can read; it stays false if
        // the callback never runs.
        boolean[] answered = {false};
        consent.requestConsent(activity, formError -> answered[0] = formError == null);
        // Runs the queued main-looper tasks so the consent callback fires before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
        // Once consent is given, ads are allowed even though the locale is still GERMANY.
        assertTrue(consent.canRequestAds());
    }
}
