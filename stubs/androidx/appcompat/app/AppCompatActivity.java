// Stand-in for androidx.appcompat.app.AppCompatActivity (AppCompat is served only as an AAR): the
// debug screens use only what android.app.Activity already has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
