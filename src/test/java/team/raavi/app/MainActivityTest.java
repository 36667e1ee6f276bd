package team.raavi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DartEngine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void engineHookRegistersTheChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartEngine engine = activity.flutterEngine;
        assertEquals(Build.MANUFACTURER, engine.call("team.raavi.app/recorder", "manufacturer", null).value);
        assertFalse(engine.call("team.raavi.app/recorder", "noSuchMethod", null).implemented);
    }
}
