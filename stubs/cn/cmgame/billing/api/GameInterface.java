package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the operator's game SDK (billing, portal and sound-setting services), which can't be
 * had here. Only the members the game calls; it starts no service and opens no portal.
 */
public final class GameInterface {
    private GameInterface() {
    }

    public static void initializeApp(Activity activity) {
    }

    public static void initializeApp(Activity activity, String gameName, String cpName, String tel) {
    }

    private static boolean musicEnabled = true;

    /** For tests and the start command's -Dsound=off: the sound setting that the SDK reports (on by default). */
    public static void answerMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    /** The SDK's sound setting; with no SDK the game starts with sound on. */
    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    /** The SDK opens its game portal here; the stand-in only logs the request. */
    public static void viewMoreGames(Context context) {
        Log.i("GameInterface", "viewMoreGames");
    }
}
