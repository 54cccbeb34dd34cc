/*
 * Holds static state shared by every screen built on this class: the inventory, scene state
 * values, the actor currently tied to a script, skill points, and one menu and one loading screen
 * created when the class loads. Its static helpers build a MessagePopup and pass it to
 * audio.addDialog, or forward floating text to audio.
 */
package com.game.core;

import com.app.game.Inventory;
import com.game.ai.MenuScreen;
import com.game.battle.Npc;
import com.game.sprite.ScriptEngine;
import com.game.sprite.TileSet;

/**
 * 游戏界面基类，保存全局状态
 */
public class BaseScreen extends com.game.sprite.BaseScreen {

    public static com.game.sprite.TileSet softKeyTiles;

    public static Inventory inventory;
    public static javax.microedition.media.MusicPlayer musicPlayer;

    public static int sceneState;

    public static int savedState;

    public static int frameCounter;

    public static int elapsedTime;

    public static TileSet slotTiles;

    public static javax.microedition.graphics.Image scrollTrack;

    public static javax.microedition.graphics.Image scrollThumb;

    public static Npc currentActor;

    public static byte leftKeyFrame = 0;
    public static byte rightKeyFrame = 1;

    /**
     * 关闭各种提示
     */
    public static boolean popupDisabled = false;

    /**
     * Starts at 1 and is only ever added to here through script opcode 9.
     */
    public static int skillPoints = 1;

    public static MenuScreen menuScreen = new MenuScreen();
    public static LoadingScreen loadingScreen = new LoadingScreen();

    public static void showPopup(ScriptEngine session, String text, boolean stayOpen) {
        MessagePopup popup = new MessagePopup(session, text, stayOpen);
        audio.addDialog(session, popup);
    }

    public static void showHint(String text) {
        // Null text or text shorter than two characters shows nothing. popupDisabled silences
        // these hints but not showPopup.
        if (text != null && text.length() >= 2) {
            if (!popupDisabled) {
                MessagePopup popup = new MessagePopup(text);
                audio.addDialog(null, popup);
            }
        }
    }

    public static void showFloatingText(String text, int color) {
        audio.addFloatingText(text, color);
    }

    public static void setScreenSize() {

        // With the width fixed at 480 the check below passes, so every call sets showHud.
        screenWidth = 480;
        screenHeight = 320;

        if (screenWidth > 320) {
            showHud = true;
        }
    }
}
