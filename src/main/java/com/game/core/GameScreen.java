/*
 * Runs the game around a sceneState value: onEnter advances one frame of logic, and draw renders
 * the view for the current state. Key and pointer input go first to the top dialog, then to the
 * main menu, the in-game menu or the hero. Dialogs sit on a stack of two parallel vectors that
 * hold each screen and the script to resume when it closes. loadData fills shared tables and
 * images once; loadSlot then builds a fresh session, hero, map and inventory, either from a save
 * record or by running the main script. saveGame writes the record in the same order that loadSlot
 * reads it.
 */
package com.game.core;

import com.app.codec.CompressedConfig;
import com.app.game.ComposeScreen;
import com.app.game.Inventory;
import com.app.game.Item;
import com.app.game.Suit;
import com.game.ai.Quest;
import com.game.ai.UiFrame;
import com.game.battle.Mob;
import com.game.battle.Npc;
import com.game.effect.SkillEffect;
import com.game.sprite.Command;
import com.game.sprite.DamageText;
import com.game.sprite.Point;
import com.game.sprite.ResourceArchive;
import com.game.sprite.Screen;
import com.game.sprite.ScriptEngine;
import com.game.sprite.ScrollText;
import com.game.sprite.Sprite;
import com.game.sprite.TileSet;
import com.game.sprite.TouchController;
import com.game.sprite.WorldMap;
import com.minozo.dark3.mid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * 游戏引擎：建立世界、驱动每一帧、分发输入、管理对话框栈、菜单流程、存档读档和战斗面板。
 * <p>
 * 场景状态：-1 启动加载，-2 至 -11 主菜单各界面（由 MenuScreen 处理），0 载入地图，
 * 1、2、5 游戏中，3 游戏内菜单，-9 结束主循环。
 */
public final class GameScreen extends BaseScreen {

    /**
     * 物品图标，按物品表第7列索引，第47个为金币
     */
    public static javax.microedition.graphics.Image[] icons;

    /**
     * One shared instance whose two counts drawHud shows as digits.
     */
    public static HudCounters hudCounters = new HudCounters();

    /**
     * 未分配的升级点数，随主角存档
     */
    public static int levelUpCount;

    /**
     * 主角受击时置1，下一帧震动屏幕
     */
    public static int shakeState;

    /**
     * 当前播放的音乐停下前是否在播放，决定新的地图音乐是否播放
     */
    private static boolean musicOn;

    /**
     * Centered banner text set by showMessage and drawn only while messageTime is above zero.
     */
    private static String message;

    private static int messageColor;

    /**
     * Frames left for the banner. showMessage sets it to 15 and each drawHud call counts it down,
     * so it does not run down while the battle panel is hidden.
     */
    private static int messageTime;

    /**
     * Texts rising above the hero. loadSlot and clearScene empty the list, and drawHud drops each
     * entry once it reports expired.
     */
    private static Vector floatingTexts = new Vector();

    public ResourceArchive mainResources;

    public InGameMenu inGameMenu;

    /**
     * 技能图标
     */
    public TileSet skillIconSprite;

    public javax.microedition.graphics.Image moneyImage;

    /**
     * 各面板的触摸区域，按面板取不同的层
     */
    public Sprite touchLayout;

    /**
     * 脚本属性24计数的资源名
     */
    public String[] countedNames;

    public boolean hardMode;

    public boolean hasBought;

    /**
     * The battle panel shows only while both flags are true. This one is set by
     * setBattlePanelVisible and forced back to true when the dialog stack empties.
     */
    public boolean showBattlePanel = true;

    private boolean battlePanelVisible = true;

    /**
     * Dialog stack. dialogOwners keeps the script for each entry at the same index, so every push
     * and pop touches both vectors together. An owner may be null.
     */
    private Vector dialogs = new Vector();

    private Vector dialogOwners = new Vector();

    private TouchController touchController;

    private javax.microedition.graphics.Image digitImage;

    private boolean inputLocked;

    /**
     * Frames until inputLocked clears; zero means a lock stays until lockInput is called again.
     */
    private int lockTime;

    private String notice;

    private int tintColor;

    /**
     * Frames of full-screen tint left. drawGame fills the screen and decrements this once per
     * draw, so a value of 3 covers three frames.
     */
    private int tintTime;

    /**
     * Set from onFocus. While it is true, onEnter skips all logic and paused stays true.
     */
    private boolean focusLost;

    /**
     * 主角最近攻击的目标，战斗面板显示它的生命
     */
    private Npc target;

    public GameScreen() {
        // 第一帧先画出加载画面，下一帧再载入资源
        sceneState = -1;
    }

    /**
     * 载入主资源包和主脚本引擎，然后进入声音询问或主菜单
     */
    private void loadMenu() {
        // The main archive is kept in both resources and mainResources.
        resources = mainResources = new ResourceArchive("/m2.z1");
        session = new ScriptEngine(resources);
        session.attachHost(CompressedConfig.deviceModel, new CommandDispatcher());
        // Soft key images are cut into 40 by 20 tiles, and drawHud draws one in the bottom-left
        // corner.
        softKeyTiles = new TileSet(resources.getImage("/key.png"), 40, 20);
        menuScreen.showContinueMenu();
        // 音乐默认开启时菜单音乐已在播放，否则先询问是否开启声音
        if (!mid.isMusicEnabled()) {
            sceneState = -2;
        }
    }

    /**
     * 载入游戏用的数据表和界面图片，只载入一次
     */
    private void loadData() {
        // touchLayout is set inside this method, so it doubles as the loaded flag. Both
        // onMenuStart and loadSlot call here, and only the first call loads anything.
        if (touchLayout != null) {
            return;
        }
        Item.init(resources);
        Suit.init(resources);
        ComposeScreen.setResources(resources);
        Npc.loadTable(resources);
        SkillEffect.loadTable(resources);
        Quest.init(resources);
        UiFrame.loadImages(resources);
        UiFrame.arrowSprite = new Sprite("arrow", resources, 1);
        touchLayout = new Sprite("btn", resources, 1);
        countedNames = Quest.getTargets();

        // 图标为13x13的格子，物品图标和技能图标共用一张图
        javax.microedition.graphics.Image iconImage = resources.getImage("/icon.png");
        // Tiles run left to right, then top to bottom. With a 104 pixel wide image there are 8
        // columns, and index 10 is cut at x 26, y 13.
        int columns = iconImage.getWidth() / 13;
        icons = new javax.microedition.graphics.Image[columns * (iconImage.getHeight() / 13)];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = javax.microedition.graphics.Image.createTile(iconImage, i % columns * 13, i / columns * 13);
        }
        skillIconSprite = new TileSet(iconImage);
        // Needs at least 48 tiles in icon.png.
        moneyImage = icons[47];

        slotTiles = new TileSet(resources.getImage("/slot.png"), 17, 17);
        scrollTrack = resources.getImage("/bar.png");
        scrollThumb = resources.getImage("/bar1.png");
        digitImage = resources.getImage("/num.png");
        // Damage digit slots 0, 1 and 3 share the number strip, and slot 2 gets the miss image.
        Mob.hitDigits[0] = Mob.hitDigits[1] = Mob.hitDigits[3] = digitImage;
        Mob.hitDigits[2] = resources.getImage("/miss.png");
    }

    public final void onMenuStart() {
        loadData();
    }

    public final void setLoading(boolean loading) {
        // 菜单显示存档列表期间每帧调用，引擎这里无事可做
    }

    /**
     * 开始游戏：slot为-1时以 scale 职业开始新游戏，否则读取该存档位
     */
    public final void loadSlot(int slot) {
        loadData();
        DataInputStream in = null;
        // A negative slot skips reading and starts a new game with the class already held in
        // scale.
        if (slot >= 0) {
            try {
                // The store name built from the slot number matches the one saveGame writes. If
                // the file is absent, getRecord returns null, and any failure here lands in the
                // catch, which starts a new game. A header of "2 15" gives '2' minus '0', which is
                // class 2.
                javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("SY_Dark" + slot, true);
                byte[] record = store.getRecord();
                store.closeRecordStore();
                in = new DataInputStream(new ByteArrayInputStream(record));
                // 第一项为“职业 等级”，第一位是职业编号
                scale = (byte) (in.readUTF().charAt(0) - '0');
            } catch (Exception e) {
                // 没有存档时按新游戏开始
                in = null;
            }
        }
        // Menu resources are released, and every stack, list and counter left from an earlier game
        // is cleared before a new world is built.
        menuScreen.releaseResources();
        dialogs.removeAllElements();
        dialogOwners.removeAllElements();
        floatingTexts.removeAllElements();
        levelUpCount = 0;
        worldMap = new WorldMap();

        // A new script engine replaces the one loadMenu created. initCount gets the quest count
        // from the table that loadData loaded, so loadData must run first.
        session = new ScriptEngine(resources);
        session.attachHost(CompressedConfig.deviceModel, new CommandDispatcher());
        session.initCount(Quest.count());

        // The skill table loads here, not in loadData, and it loads before the hero is constructed
        // for class scale.
        com.game.effect.Skill.loadTable(resources);
        game = new com.game.battle.Hero(scale);
        ScriptLoader.resetGame();
        Sprite.preloadImages();

        inventory = new Inventory();
        Inventory.clearBag();
        inventory.loadResources(resources);
        inGameMenu = new InGameMenu(new Sprite("tab", resources, 1), digitImage,
                resources.getImage("/face" + scale + ".png"));
        touchController = new TouchController(this);

        // The read order must match saveGame's write order: hero state, world map, bag, box.
        // Without a save, the main script is loaded instead.
        if (in != null) {
            game.readState(in);
            worldMap.load(in);
            inventory.loadBag(in);
            inventory.loadBox(in);
        } else {
            session.loadMain(resources);
        }
        showBattlePanel = battlePanelVisible = true;
        // State 0 shows the loading screen until the map is ready.
        sceneState = 0;
    }

    /**
     * 地图载入完成，继续被地图暂停的主脚本
     */
    public final void resumeGame() {
        session.close();
        sceneState = 2;
    }

    public final void resetToMenu() {
        dialogs.removeAllElements();
        dialogOwners.removeAllElements();
        menuScreen.showContinueMenu();
    }

    /**
     * 重新读取当前存档位
     */
    public final void loadSave(int mode) {
        loadSlot(menuScreen.selectedSlot);
    }

    public final void saveGame() {
        try {
            // Everything is serialized into memory before the store is opened. An exception before
            // setRecord therefore stores nothing and only prints a console message.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // 菜单读取第一项：职业编号、分隔符、等级
            out.writeUTF(scale + " " + game.level);
            game.saveState(out);
            worldMap.save(out);
            inventory.saveBag(out);
            inventory.saveBox(out);
            // Writes to the slot chosen in the menu, under the same name that loadSlot reads.
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("SY_Dark" + menuScreen.selectedSlot, true);
            store.setRecord(bytes.toByteArray());
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("存档有问题");
        }
    }

    /**
     * 购买后立即存档，购买记录随脚本变量保存
     */
    public final void saveBuyData() {
        saveGame();
    }

    @Override
    public final void onEnter() {
        frameCounter++;
        elapsedTime++;
        // paused is recomputed every frame. It is true while focus is lost, the in-game menu is
        // open, or any dialog is on the stack.
        paused = focusLost || sceneState == 3 || dialogs.size() > 0;
        if (sceneState == -1) {
            if (frameCounter > 1) {
                loadMenu();
            }
            return;
        }
        // With focus lost or the in-game menu open, scripts do not step, so the world freezes.
        if (focusLost || sceneState == 3) {
            return;
        }
        // 主菜单里也执行主脚本（游戏帮助运行 /buy.s）
        session.step();
        // Negative states are menus, so the map, scene, shake and lock logic below runs only in
        // game states.
        if (sceneState < 0) {
            return;
        }
        // 剧本换地图时显示加载画面，地图载入后由加载画面继续游戏
        if (!worldMap.isLoaded()) {
            sceneState = 0;
        }
        // Only state 5 ticks the scene loader each frame.
        if (sceneState == 5) {
            ScriptLoader.tickScene();
        }
        // A hit sets shakeState to 1, and it is cleared here, so each hit starts a single shake.
        if (shakeState == 1) {
            shakeState = 0;
            worldMap.startShake(4, 6, 0);
        }
        // The pre-decrement counts the current frame, so a lock time of 2 unlocks on the second
        // frame after lockInput.
        if (lockTime > 0 && --lockTime == 0) {
            inputLocked = false;
        }
    }

    @Override
    public final void draw(javax.microedition.graphics.Graphics g) {
        // 文字用排版时量宽度的字体来画
        g.setFont(font);
        // State -1 draws plain text because no resources are loaded yet.
        if (sceneState == -1) {
            g.setColor(0xFFFFFF);
            g.drawString("加载中...", screenWidth / 2, screenHeight / 2 - fontHeight / 2, 17);
            return;
        }
        // Negative states draw the main menu and state 0 draws the loading screen. Positive states
        // draw the map, then the in-game menu in state 3 or otherwise the battle panel.
        if (sceneState < 0) {
            menuScreen.draw(g);
        } else if (sceneState == 0) {
            loadingScreen.draw(g);
        } else {
            drawGame(g);
            if (sceneState == 3) {
                inGameMenu.draw(g);
            } else if (showBattlePanel && battlePanelVisible) {
                drawHud(g);
            }
        }
        // Dialogs are drawn from the bottom of the stack up, over everything else. toArray gives a
        // copy to iterate over.
        Object[] open = dialogs.toArray();
        for (int i = 0; i < open.length; i++) {
            ((Screen) open[i]).draw(g);
        }
    }

    /**
     * 画地图和场景中的对象
     */
    public final void drawGame(javax.microedition.graphics.Graphics g) {
        // The camera follows the hero before the map is drawn.
        worldMap.follow(game);
        worldMap.draw(g);
        sceneLoader.draw(g);
        // The clip is reset to the full screen so the tint and the later panels are not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (tintTime > 0) {
            tintTime--;
            g.setColor(tintColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * 战斗面板：生命、法力、等级、计数、技能栏、提示文字和触摸键盘
     */
    private void drawHud(javax.microedition.graphics.Graphics g) {
        g.setColor(0x400000);
        g.fillRect(5, 5, 100, 6);
        g.setColor(0xFF2020);
        // Bar width is 100 pixels scaled by game.priority over getMaxHp, so 30 of 120 gives 25
        // pixels. Negative values clamp to 0, and the divisor is at least 1; the mana bar below
        // works the same way.
        g.fillRect(5, 5, 100 * Math.max(game.priority, 0) / Math.max(game.getMaxHp(), 1), 6);
        g.setColor(0x000040);
        g.fillRect(5, 13, 100, 6);
        g.setColor(0x2060FF);
        g.fillRect(5, 13, 100 * Math.max(game.mana, 0) / Math.max(game.getMaxMana(), 1), 6);
        g.setColor(0xFFFFFF);
        g.drawString("Lv" + game.level, 110, 2, 0);
        // The target bar needs a positive priority and a positive maxHpCache, and the second check
        // also guards the division.
        if (target != null && target.priority > 0 && target.maxHpCache > 0) {
            g.setColor(0x400000);
            g.fillRect(screenWidth / 2 - 50, 5, 100, 4);
            g.setColor(0xFF8000);
            g.fillRect(screenWidth / 2 - 50, 5, 100 * target.priority / target.maxHpCache, 4);
            if (target.displayName != null) {
                g.setColor(0xFFFFFF);
                g.drawString(target.displayName, screenWidth / 2, 10, 17);
            }
        }
        // The left counter sits under the bars, and the right counter sits at the top, 40 pixels
        // from the right edge.
        drawNumber(g, digitImage, hudCounters.leftCount, 5, 22);
        drawNumber(g, digitImage, hudCounters.rightCount, screenWidth - 40, 5);

        for (int i = 0; i < game.skillIds.length; i++) {
            // Skill slots are right aligned. With screenWidth 240, tileWidth 13 and 4 skills, each
            // cell is 17 wide, so slot 0 sits at x 170 and slot 3 at x 221.
            int x = screenWidth - (skillIconSprite.tileWidth + 4) * (game.skillIds.length - i) - 2;
            int y = screenHeight - skillIconSprite.tileHeight - 4;
            g.setColor(0x404040);
            g.strokeRect(x - 1, y - 1, skillIconSprite.tileWidth + 1, skillIconSprite.tileHeight + 1);
            // A negative id leaves the slot as an empty frame.
            if (game.skillIds[i] >= 0) {
                skillIconSprite.drawFrame(g, x, y, game.skillIds[i]);
            }
        }

        if (messageTime > 0) {
            messageTime--;
            drawOutlinedText(g, message, screenWidth / 2, 40, 0, messageColor, 17);
        }
        // Walking from the end lets expired texts be removed without skipping the next entry.
        for (int i = floatingTexts.size() - 1; i >= 0; i--) {
            DamageText text = (DamageText) floatingTexts.elementAt(i);
            text.render(g);
            if (text.isExpired()) {
                floatingTexts.removeElementAt(i);
            }
        }
        // showHud gates the touch controls, but the soft key is drawn either way.
        if (showHud) {
            touchController.draw(g);
        }
        softKeyTiles.drawTile(g, 0, screenHeight - softKeyTiles.tileHeight - 4, leftKeyFrame);
    }

    public static void showMessage(String text, int color) {
        message = text;
        messageColor = color;
        messageTime = 15;
    }

    /**
     * 在主角头顶飘出一行文字
     */
    public static void addFloatingText(String text, int color) {
        Point head = game.getWorldPosition();
        // Texts stack 40, 55 or 70 pixels above the hero, cycling with the list size. With 4
        // pending texts, 4 mod 3 is 1, so the new text starts 55 pixels up.
        floatingTexts.addElement(new DamageText(head.x, head.y - 40 - 15 * (floatingTexts.size() % 3), text, color));
    }

    public final void setTarget(Npc npc) {
        target = npc;
    }

    public final void setBattlePanelVisible(boolean visible) {
        battlePanelVisible = visible;
    }

    // ---------------- 对话框栈 ----------------

    /**
     * 压入一个对话框，关闭时继续 owner 脚本
     */
    public final void addDialog(ScriptEngine owner, Screen dialog) {
        dialogs.addElement(dialog);
        dialogOwners.addElement(owner);
    }

    /**
     * 关闭顶层对话框并继续它暂停的脚本；结果不为0时关闭全部对话框
     */
    public final void handleDialogResult(int result) {
        // With three dialogs open, a result of 0 leaves two. A result of 1 closes all three, and
        // their owners are closed from the top down.
        while (dialogs.size() > 0) {
            dialogs.removeElementAt(dialogs.size() - 1);
            ScriptEngine owner = (ScriptEngine) dialogOwners.lastElement();
            dialogOwners.removeElementAt(dialogOwners.size() - 1);
            if (owner != null) {
                owner.close();
            }
            if (result == 0) {
                break;
            }
        }
        // Only an empty stack restores the battle panel flag.
        if (dialogs.size() == 0) {
            battlePanelVisible = true;
        }
    }

    /**
     * 返回：关闭顶层对话框，由它的 onLeave 决定脚本去向
     */
    public final void goBack(int result) {
        // Unlike handleDialogResult, this does not close the owner script. The owner entry is
        // simply dropped so that both stacks stay aligned.
        if (dialogs.size() > 0) {
            Screen top = (Screen) dialogs.lastElement();
            dialogs.removeElementAt(dialogs.size() - 1);
            dialogOwners.removeElementAt(dialogOwners.size() - 1);
            top.onLeave();
        }
    }

    /**
     * 清除场景中的对象，只保留主角
     */
    public final void clearScene() {
        // Clears the texts and the panel target. The scene reset runs only once a hero exists.
        floatingTexts.removeAllElements();
        target = null;
        if (game != null) {
            ScriptLoader.resetGame();
        }
    }

    // ---------------- 输入 ----------------

    private void openMenu() {
        inGameMenu.open();
        // State 3 stops script steps and routes input to the menu until the menu sets state 2.
        sceneState = 3;
    }

    @Override
    public final void onKey(int key) {
        // Input goes to the top dialog first, then the main menu, then the in-game menu, then the
        // hero. inputLocked blocks only the last branch, so dialogs and menus still respond during
        // a lock. Key 6 opens the menu.
        if (dialogs.size() > 0) {
            ((Screen) dialogs.lastElement()).onKey(key);
        } else if (sceneState < 0) {
            menuScreen.onKey(key);
        } else if (sceneState == 3) {
            inGameMenu.onKey(key);
        } else if (sceneState > 0 && !inputLocked) {
            if (key == 6) {
                openMenu();
            } else {
                game.onKey(key);
            }
        }
    }

    /**
     * 松开按键
     */
    @Override
    public final void onKeyRelease(int key) {
        // Releases are passed to the hero even while input is locked.
        ScrollText.stopScroll();
        if (sceneState > 0 && sceneState != 3) {
            game.onKeyRelease(key);
        }
    }

    public final void handlePointer(int x, int y) {
        pointer.setPosition(x, y);
        if (dialogs.size() > 0) {
            ((Screen) dialogs.lastElement()).onPointer(x, y);
        } else if (sceneState < 0) {
            menuScreen.onPointer(x, y);
        } else if (sceneState == 3) {
            inGameMenu.onPointer(x, y);
        } else if (sceneState > 0 && !inputLocked) {
            // A 40 by 40 square in the bottom-left corner opens the menu.
            if (checkHit(0, screenHeight - 40, 40, 40)) {
                openMenu();
                return;
            }
            // 技能栏的四个图标依次对应按键1、3、7、9
            int[] skillKeys = {49, 51, 55, 57};
            // Each skill cell is a square the icon width plus 4 pixels wide, laid along the bottom
            // right. A hit is sent as that slot's key.
            int cell = skillIconSprite.tileWidth + 4;
            for (int i = 0; i < game.skillIds.length; i++) {
                if (checkHit(screenWidth - cell * (game.skillIds.length - i) - 4, screenHeight - cell, cell, cell)) {
                    game.onKey(skillKeys[i]);
                    return;
                }
            }
            // Touches outside the menu corner and the skill cells go to the touch controller.
            touchController.onPointer(x, y);
        }
    }

    @Override
    public final void onRelease(int x, int y) {
        ScrollText.stopScroll();
        // Releases ignore inputLocked, while drags respect it. A lock therefore blocks new drag
        // input, but a lift still reaches the controller.
        if (sceneState > 0 && sceneState != 3 && dialogs.size() == 0) {
            touchController.onRelease(x, y);
        }
    }

    @Override
    public final void onDrag(int x, int y) {
        if (sceneState > 0 && sceneState != 3 && dialogs.size() == 0 && !inputLocked) {
            touchController.onPointer(x, y);
        }
    }

    /**
     * 失去焦点时暂停游戏和音乐，恢复时继续
     */
    @Override
    public final void onFocus(boolean visible) {
        // The playing state is recorded before stopping, so regaining focus resumes only music
        // that was playing.
        focusLost = !visible;
        if (!visible) {
            musicOn = musicPlayer.isPlaying();
            musicPlayer.stop();
        } else if (musicOn) {
            musicPlayer.play();
        }
    }

    // ---------------- 声音 ----------------

    /**
     * 停止当前音乐，记住它是否在播放
     */
    public final void stop() {
        musicOn = musicPlayer.isPlaying();
        musicPlayer.stop();
    }

    public static void stopAll() {
        musicPlayer.stop();
    }

    /**
     * 换成另一首音乐，声音开启时播放
     */
    public static void play(ScriptEngine owner, String name, boolean flag) {
        // musicOn starts false and changes only in stop and onFocus. A new track therefore plays
        // only if music was playing at the last of those calls.
        musicPlayer.stop();
        musicPlayer = new javax.microedition.media.MusicPlayer(name, (byte) (flag ? 1 : 0));
        if (musicOn) {
            musicPlayer.play();
        }
    }

    // ---------------- 脚本指令 ----------------

    /**
     * 指令41：记下一条通知，指令18显示它
     */
    public final void loadInfo(Command cmd) {
        notice = cmd.getText(0);
    }

    public final void showNotice() {
        showHint(notice);
    }

    /**
     * 指令12：随机显示其中一条提示
     */
    public final void showRandomInfo(Command cmd) {
        showHint(cmd.getText(randomBetween(0, cmd.size())));
    }

    /**
     * 指令49：画面以该颜色闪烁若干帧
     */
    public final void loadTintConfig(Command cmd) {
        tintColor = cmd.getIntOr(0, 0);
        tintTime = cmd.getIntOr(1, 1);
    }

    /**
     * 指令19：连续执行该脚本，直到执行完毕、等待或被挂起
     */
    public final void runEngine(ScriptEngine engine) {
        // executed starts at -1, so the first step always runs. The loop ends when the engine is
        // idle or a step leaves engine.executed unchanged, so a waiting script does not spin
        // forever.
        int executed = -1;
        while (!engine.isIdle() && engine.executed != executed) {
            executed = engine.executed;
            engine.step();
        }
    }

    /**
     * 指令33：锁定或解锁操作，time 大于0时到时自动解锁
     */
    public final void lockInput(boolean lock, int time) {
        // A time of 0 leaves lockTime at zero, so onEnter never unlocks on its own, and only
        // another call releases the lock.
        inputLocked = lock;
        lockTime = time;
        if (lock) {
            game.clearKeys();
        }
    }

    /**
     * 指令14：难度，大于0为困难模式（物品随机属性更多）
     */
    public final void setDifficulty(int level, boolean hard) {
        // Hard mode needs both the flag and a positive level.
        hardMode = hard && level > 0;
    }

    /**
     * 指令20：打开或关闭各种提示
     */
    public final void setPopupsDisabled(Command cmd) {
        popupDisabled = cmd.isTrue(0);
    }
}
