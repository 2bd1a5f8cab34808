/*
 * Checks PackageInstallChecker against Robolectric's package manager, where the test installs one
 * package and leaves another name unknown. Answers come back through a callback, so they are put
 * in a queue and each is awaited for at most 5 s.
 */
package app.gameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageInstallCheckerTest {

    @Test
    public void promoAppCheckAnswersWhetherThePackageIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo promo = new PackageInfo();
        promo.packageName = "com.example.promo.installed";
        // Registering the PackageInfo with the shadow package manager makes lookups by its name
        // succeed.
        shadowOf(context.getPackageManager()).installPackage(promo);
        // A capacity of 2 holds both callback answers.
        BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(2);

        PackageInstallChecker.getInstance().isAppInstalled(context, promo.packageName, answers::add);
        assertEquals(Boolean.TRUE, answers.poll(5, TimeUnit.SECONDS));

        PackageInstallChecker.getInstance().isAppInstalled(context, "com.example.promo.missing", answers::add);
        // The unknown name answers false; the final call passes no callback and uses the returned
        // value.
        assertEquals(Boolean.FALSE, answers.poll(5, TimeUnit.SECONDS));

        // A package found once answers from the cache at once.
        assertTrue(PackageInstallChecker.getInstance().isAppInstalled(context, promo.packageName, null));
    }
}
