/*
 * Checks how UnityVersionProvider reads a version string resource, which it looks up by name in
 * the app's package. It should return null when the resource is absent. Once a value is read it is
 * kept in static fields, and reset() clears those fields after each test.
 */
package unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityVersionProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // The cache is static, so without this reset a value found in one test would carry into
        // the next.
        UnityVersionProvider.versionResolved = false;
        UnityVersionProvider.unityVersion = null;
    }

    @Test
    public void nullWithoutTheResource() {
        // The plain test application defines no such resource, so the lookup finds nothing.
        assertNull(new UnityVersionProvider(app).getUnityVersion());
    }

    @Test
    public void readsAndKeepsTheStringResource() {
        Resources base = app.getResources();
        // These resources answer id 7 only for the exact resource name, type and app package, and
        // give "2020.3" for that id.
        Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return (name + type + pkg).equals("com.google.firebase.crashlytics.unity_versionstring"
                        + app.getPackageName()) ? 7 : 0;
            }

            @Override
            public String getString(int id) {
                return id == 7 ? "2020.3" : null;
            }
        };
        assertEquals("2020.3", new UnityVersionProvider(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        }).getUnityVersion());
        // This provider uses the plain app, which lacks the resource, yet still gets "2020.3".
        // This shows the earlier result was kept in the static fields.
        assertEquals("2020.3", new UnityVersionProvider(app).getUnityVersion());
    }
}
