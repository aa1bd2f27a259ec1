/*
 * Robolectric calls onSetupApplicationState before each test's application starts. It nulls the
 * app's static session, user, customer and database fields, then uses reflection to reset private
 * library statics.
 */
package cc.idphoto.ai.app;

import androidx.core.content.FileProvider;

import cc.idphoto.ai.app.activity.CustomerActivity;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import com.luck.picture.lib.utils.DoubleUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each test starts as a new process of the app does: Robolectric keeps statics from one test to the
 * next, so those that the app and its libraries fill are cleared before the application starts. Screens
 * of earlier tests then neither get this test's events nor lend it their user, database or folders.
 * Registered in META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        UserUtils.token = null;
        UserContact.userBean = null;
        UserContact.wxCode = null;
        UserContact.wxErrCode = 0;
        UserContact.listStrategys = null;
        UserContact.listProvinces = null;
        CustomerActivity.customerBean = null;
        IdphotoDatabaseManager.instance = null;
        // Clearing EventBus's default instance makes the next getDefault build a new bus with no
        // subscribers. Half of Long.MIN_VALUE lies far in the past yet leaves room to subtract it
        // from a current time without overflow.
        try {
            set(EventBus.class, "defaultInstance", null);
            // the picker ignores an open within 600 ms of the last one; a device's clock is long past it
            set(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
            // FileProvider caches each authority's roots; clearing the map makes them be read
            // again for this test's folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If a library field is renamed, every test fails here instead of letting state leak.
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
