/*
 * Runs under Robolectric's simulated application, calls
 * TelnetecCustomSharedPreferencesEditorBoolean once, then reads the named preferences file back to
 * check the int it stored.
 */
package telnetec.custom;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesEditorTest {

    @Test
    public void writesThePlayerPrefsValue() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesEditor.TelnetecCustomSharedPreferencesEditorBoolean(context);
        // The default of 0 means a missing key or a wrong file name fails as 0 rather than
        // throwing.
        assertEquals(999999999, context.getSharedPreferences(
                "block.puzzle.sudoku.free.game.classic.offline.v2.playerprefs", Context.MODE_PRIVATE)
                .getInt("rotate_count_sync", 0));
    }
}
