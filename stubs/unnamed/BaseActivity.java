package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Flutter embedding's activity (not served here). Like a Flutter activity it
 * makes the engine when created and hands it to configureFlutterEngine, where the app registers
 * its channel; the engine here is DartEngine, the Dart side's stand-in.
 */
public class BaseActivity extends Activity {
    public DartEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new DartEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(DartEngine engine) {}
}
