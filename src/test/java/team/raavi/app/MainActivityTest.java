/*
 * Checks that launching MainActivity registers the recorder channel: a known method answers with
 * Build.MANUFACTURER, and an unknown one reports unimplemented.
 */
package team.raavi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void engineHookRegistersTheChannel() {
        MainActivity activity = launch();
        assertEquals(Build.MANUFACTURER, call(activity, "manufacturer").value);
        assertFalse(call(activity, "noSuchMethod").implemented);
    }
}
