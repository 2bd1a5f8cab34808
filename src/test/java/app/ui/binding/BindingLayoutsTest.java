/*
 * Inflates each generated view binding from the app's layouts under AppTheme. bind() throws when a
 * layout's views lack an id the binding expects or have another type, so any such mismatch fails
 * this test. One view per binding is asserted non-null.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.nortavo.multiplayer.game.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingFindsItsViewsInItsLayout() {
        // bind() throws on a view that is missing or of another type.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The inflater carries AppTheme, so the layouts' theme attributes resolve as they would in
        // the app.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        // The root layout itself carries the id rootLayout, so finding it from the root returns
        // the same view.
        assertSame(main.getRoot(), main.getRoot().findViewById(R.id.rootLayout));
        assertNotNull(ConsentActivityBinding.inflate(inflater).getRoot());
        // Bindings whose inflate takes a parent get null and false, so each layout is inflated
        // without a container.
        assertNotNull(GameFragmentBinding.inflate(inflater, null, false).adView);
        assertNotNull(ChatDialogFragmentBinding.inflate(inflater, null, false).openchatMsgSendBtn);
        assertNotNull(TextViewBinding.inflate(inflater).textView1);
        assertNotNull(EnterPhoneNumberDialogBinding.inflate(inflater, null, false).verifyCode);
        assertNotNull(ImageViewBinding.inflate(inflater).imageView1);
        assertNotNull(RemoveAdDialogBinding.inflate(inflater, null, false).yearlyBtn);
        assertNotNull(ReportUserDialogBinding.inflate(inflater).reportPlayer);
        assertNotNull(UserProfileSelectionDialogBinding.inflate(inflater, null, false).spinnerCountry);
    }
}
