/*
 * Stand-in for the support library's AppCompatActivity. The real class is served only as an AAR,
 * which Maven puts on no class path and whose resources would have to be merged, so the screens
 * extend the platform Activity through this plain subclass.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks AppCompatActivity's own API, such as getSupportActionBar or getSupportFragmentManager.
 */
public class AppCompatActivity extends Activity {
}
