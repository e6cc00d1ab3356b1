// Stand-in for androidx.appcompat.app.AppCompatActivity: the real one needs AppCompat's themes and
// resources and a chain of further AARs, and the debug screens use only what Activity has.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to Activity here, unlike AndroidX, whose AppCompatActivity extends FragmentActivity
 * and adds the support action bar.
 */
public class AppCompatActivity extends Activity {
}
