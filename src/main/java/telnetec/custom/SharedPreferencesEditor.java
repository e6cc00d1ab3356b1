package telnetec.custom;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesEditor {

    public static void TelnetecCustomSharedPreferencesEditorBoolean(Context context) {

        SharedPreferences.Editor prefsPrivatePref = context.getSharedPreferences("block.puzzle.sudoku.free.game.classic.offline.v2.playerprefs", Context.MODE_PRIVATE).edit();

        prefsPrivatePref.putInt("rotate_count_sync", 999999999);
        prefsPrivatePref.commit();
    }
}
