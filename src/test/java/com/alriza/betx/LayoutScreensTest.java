/*
 * Checks that a set of layout-only activities each put exactly one view into the content frame,
 * and that EqualsDelegate and PassThroughObject are equal only to the same instance.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.PersistableBundle;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {

    /**
     * Screens listed here show their layout only when created with a PersistableBundle, so they
     * are created through that path instead of setup().
     */
    private static final List<Class<? extends Activity>> PERSISTENT = Arrays.asList(
            CourseLayoutOneActivity.class, CourseLayoutTwoActivity.class, CourseLayoutThreeActivity.class,
            CourseLayoutFourActivity.class, Search2.class, Searcsh.class, StadtusDetdail.class,
            StadtusDetsaadail.class, StatusDet.class, TraineeProfiless.class, WebterActivit.class,
            SearchActivityvdsfss.class, LayoutActivity.class);

    private static int shownViews(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void persistentScreensShowTheirLayoutWhenCreatedWithAPersistentState() {
        for (Class<? extends Activity> screen : PERSISTENT) {
            // get() without setup() leaves the activity uncreated, so the single create call below
            // is the one that inflates the layout. The simple class name labels any failure.
            Activity activity = Robolectric.buildActivity(screen).get();
            // A non-null PersistableBundle makes Instrumentation call onCreate(Bundle,
            // PersistableBundle) instead of onCreate(Bundle).
            InstrumentationRegistry.getInstrumentation().callActivityOnCreate(activity, null, new PersistableBundle());
            assertEquals(screen.getSimpleName(), 1, shownViews(activity));
        }
    }

    @Test
    public void filePickerShowsItsLayoutOnAPlainStart() {
        // FilePickerActivity shows its layout on a plain setup, unlike the screens in the list
        // above.
        assertEquals(1, shownViews(Robolectric.buildActivity(FilePickerActivity.class).setup().get()));
    }

    @Test
    public void equalsDelegateAndPassThroughObjectEqualOnlyThemselves() {
        EqualsDelegate delegate = new EqualsDelegate();
        PassThroughObject object = new PassThroughObject();
        assertTrue(delegate.equals(delegate));
        // A second instance of the same class is unequal, so equality here is identity.
        assertFalse(delegate.equals(new EqualsDelegate()));
        assertTrue(object.equals(object));
        assertFalse(object.equals(new PassThroughObject()));
    }
}
