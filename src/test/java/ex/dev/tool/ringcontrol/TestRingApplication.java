package ex.dev.tool.ringcontrol;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.util.AutoDisconnectionAlarmHelper;
import ex.dev.tool.ringcontrol.util.ConfigUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app under test. Robolectric runs every test in one JVM, while Android starts each app in a
 * new process: the app's static state is cleared before it is created again. The screens' shared
 * Dispatcher stays, since calls of an earlier test may still finish through it.
 */
public class TestRingApplication extends RingApplication {
    private static final Class<?>[] STATEFUL = {RingApplication.class, PreferenceUtil.class,
            AutoDisconnectionAlarmHelper.class, ConfigUtil.class, BaseBluetoothActivity.class, RingManager.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == Dispatcher.class) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == int.class ? 0 : t == boolean.class ? false : null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
