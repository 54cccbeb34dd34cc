/*
 * Runs the title menu as a state machine on the inherited sceneState: -2 asks about sound, -3 is
 * the main menu with animated background, sword and rising balls, -4 lists three save slots, -11
 * overlays a continue/restart ListMenu on them, -5 picks one of three heroes, -6 toggles sound and
 * -7 shows an about page. onKey dispatches by state, onPointer turns touches into indices or
 * synthetic keys, and draw renders the same state every frame. showContinueMenu creates subMenu,
 * which state -11 needs, and calls loadResources, which reads slot labels and loads the sprites
 * state -3 draws.
 */
package com.game.ai;

import cn.cmgame.billing.api.GameInterface;

import com.minozo.dark3.mid;
import com.game.core.BaseScreen;
import com.game.sprite.ResourceArchive;
import com.game.sprite.ScrollText;
import com.game.sprite.Sprite;
import com.game.sprite.TileSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

// 游戏主菜单界面-负责处理主菜单的绘制与用户交互
/**
 * 游戏主菜单界面,负责处理主菜单的绘制与用户交互,包括存档选择、英雄选择、设置、帮助与关于等功能。
 *
 * 核心功能：
 * - 绘制背景、存档卡片、英雄选择框以及上升的小球效果
 * - 处理触摸/按键事件，支持菜单导航和功能选择
 * - 通过 GameInterface 打开“更多游戏”
 * - 从记录存储中读取存档槽信息
 *
 * 与系统其他部分的联系：
 * - 继承 BaseScreen
 * - 通过 ResourceArchive 加载美术资源
 */
public final class MenuScreen extends BaseScreen {

    /**
     * Static, so it is shared across instances; loadResources assigns it, while loadHeroes and
     * releaseResources set it to null.
     */
    public static TileSet cursor;                    // 菜单光标图块
    /**
     * Index into saveSlots, kept within 0..2 by the wrap-around in onKey state -4 and passed to
     * audio.loadSlot when a saved game is continued.
     */
    public int selectedSlot;                     // 当前选中的存档槽索引

    /**
     * 当前主菜单项的索引值
     */
    int menuIndex;

    /**
     * 图像对象
     */
    public javax.microedition.graphics.Image image;

    TileSet ballSprite;                  // 上升小球图块
    Sprite[] heroes;                   // 英雄选择界面的英雄精灵
    Sprite swordEffect;                          // 剑组精灵动画
    Sprite particleEffect;                    // 粒子组精灵动画
    Sprite background;                         // 背景精灵动画

    /**
     * Assigned only in showContinueMenu; the key, pointer and draw paths for state -11 all call
     * into it.
     */
    private ListMenu subMenu;                // 当前显示的子菜单对象

    /**
     * 主菜单选项列表
     */
    String[] menuItems = {"开始游戏", "设置游戏", "游戏帮助",
            "游戏关于", "退出", "更多游戏"};

    /**
     * 存档槽信息
     */
    String[] saveSlots = {"新的开始", "新的开始", "新的开始"};

    public int itemSpacing = 15;
    ScrollText textView = new ScrollText();   // 设置界面中用于排版声音选项的文本视图

    boolean loaded = false;

    /**
     * 游戏中英雄角色的描述数组，每个字符串描述一个英雄的身份与能力特点。
     * 包括战士、猎人和法师三类英雄，分别侧重防御、敏捷和攻击输出。
     */
    String[] heroDescriptions = {
            "战士\n防御型:精通大剑\n冲锋是唯一的口号",  // 战士描述，强调防御力与大剑技能
            "猎人\n敏捷型:精通匕首\n擅长召唤攻击",     // 猎人描述，突出敏捷性与召唤技能
            "法师\n攻击型:精通法杖\n攻击力恐怖"        // 法师描述，强调高攻击力
    };

    public boolean dirty = false;

    int itemWidth = 160;               // 存档卡片宽度（单位：像素）

    int itemHeight = 50;              // 存档卡片高度

    /**
     * 构造方法：初始化 MenuScreen 类的新实例。
     * 创建背景音乐播放器，音乐开启时开始播放。
     */
    public MenuScreen() {
        // One player per instance, created from /1.mp3 and started only when mid reports music
        // enabled; every later sound toggle plays or stops this same player.
        musicPlayer = new javax.microedition.media.MusicPlayer("/1.mp3", (byte) 0);
        if (mid.isMusicEnabled()) {
            musicPlayer.play();
        }
    }

    // 生成一个上升的小球并将其添加到risingBalls列表中
    // 随机位置、类型和移动速度
    Vector risingBalls = new Vector();

    /**
     * Appends a ball as int[]{x, y, speed, type} to risingBalls; draw uses index 3 as the tile
     * number and subtracts index 2 from index 1 each frame. Type 1 draws its speed from
     * randomBetween(1, 3) and any other type from randomBetween(4, 6), so type 1 balls are the
     * slow ones.
     */
    private void spawnBall(int xRangeMin, int xRangeMax, int startY) {
        int posX = randomBetween(xRangeMin, xRangeMax);       // 在指定X轴范围内生成随机横坐标
        int ballType = randomBetween(0, 2);                  // 随机选择小球类型
        int riseSpeed = 0;
        int speedCount = randomBetween(1, 4);
        switch (ballType) {
            case 1:
                riseSpeed = randomBetween(1, 3);
                break;
            default:
                riseSpeed = randomBetween(4, 6);
                break;
        }
        int[] ball = new int[]{posX, startY, riseSpeed, ballType};
        risingBalls.addElement(ball);
    }

    // 处理主菜单界面的按键输入
    // 参数: key - 用户按下的按键代码
    // 功能说明:
    // - 控制菜单项的选择和切换
    // - 响应用户的确认操作，执行对应菜单项的功能
    private void handleMainMenuKey(int key) {
        // Keys 3/52 and 4/54 step menuIndex back and forward with wrap-around over the six items,
        // so stepping back from 0 lands on 5 and forward from 5 lands on 0; keys 5, 6 and 53 act
        // on the current index.
        switch (key) {
            case 3:
            case 52:
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuItems.length - 1;
                }
                break;
            case 4:
            case 54:
                menuIndex++;
                if (menuIndex > menuItems.length - 1) {
                    menuIndex = 0;
                }
                break;
            case 5:
            case 6:
            case 53:
                // Dispatch is by index: 0 opens the slot list (-4), 1 enters state -7, 2 stores
                // "temp" and loads the /buy.s archive, 3 toggles sound, 4 exits and 5 opens the
                // more-games view.
                switch (menuIndex) {
                    case 0:
                        sceneState = -4;
                        audio.onMenuStart();
                        break;
                    case 4:
                        mid.instance.exitGame();
                        break;
                    case 1:
                        sceneState = -7;
                        break;
                    case 2:
                        session.put("temp", 1);
                        session.loadArchive("/buy.s", "/m2");
                        break;
                    case 5:
                        GameInterface.viewMoreGames(MIDlet.getActivity());
                        break;
                    case 3:
                        // Background sequence 0 goes with music on and sequence 6 with music off,
                        // as in loadResources and state -2, so the sequence and the player are
                        // flipped together here.
                        if (background.getSequenceIndex() == 0) {    // 切换背景的显示序列
                            background.setSequenceWhen(6);
                        } else {
                            background.setSequenceWhen(0);
                        }
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                        } else {
                            musicPlayer.play();
                        }
                        break;
                }
                break;
        }
    }

    // 加载游戏背景、UI 和特效精灵所需的所有资源
    private void loadResources() {
        // 获取当前设备屏幕宽度
        int screenWidth = MenuScreen.screenWidth;

        // 从记录存储读取存档槽信息
        try {
            // Slot i reads the record store "SY_Dark" + i, creating it if absent; an exception at
            // any step ends the whole loop through the catch below, leaving the remaining slots at
            // their default label.
            for (int i = 0; i < saveSlots.length; i++) {
                javax.microedition.rms.RecordStore recordStore = javax.microedition.rms.RecordStore.openRecordStore("SY_Dark" + i, true);
                if (javax.microedition.rms.RecordStore.hasRecord()) {
                    ByteArrayInputStream storedInput = new ByteArrayInputStream(recordStore.getRecord());
                    // readUTF expects the length-prefixed modified UTF-8 form that
                    // DataOutputStream.writeUTF produces.
                    String data = new DataInputStream(storedInput).readUTF();
                    // Only strings longer than two characters replace the default, which keeps the
                    // substring(2) in draw from going out of range.
                    if (data.length() > (1 + 1)) {
                        saveSlots[i] = data;
                    }
                }
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            // 忽略异常，保持默认值
        }

        // 清理英雄精灵资源并释放内存
        heroes = null;
        // The hero sprites are dropped and caches cleared before the menu bundle loads, so both
        // sets are not held at once.
        Sprite.clearCaches();

        // 根据设备屏幕宽度加载对应资源包
        ResourceArchive bundle = new ResourceArchive("/befor_" + screenWidth + ".z1");
        Sprite.enableDebug();
        // The archive name follows the screen width, e.g. a 240-pixel-wide screen loads
        // /befor_240.z1.
        background = new Sprite("bg", bundle, 1);

        // 音乐关闭时背景使用另一个序列
        if (!mid.isMusicEnabled()) {
            background.setSequenceWhen(6);
        }

        // 初始化菜单光标
        javax.microedition.graphics.Image cursorImage = bundle.getImage("/menu.png");
        // Only a width of exactly 176 gets 20-pixel-high cursor tiles; every other width gets 22.
        if (MenuScreen.screenWidth == 176) {
            cursor = new TileSet(cursorImage, 95, 20);  // 小屏幕适配尺寸
        } else {
            cursor = new TileSet(cursorImage, 95, 22);  // 标准分辨率尺寸
        }

        // 加载小球和剑影动画资源
        javax.microedition.graphics.Image ballImage = bundle.getImage("/ball.png");
        // Ball tiles are 18 by 25, and the type stored by spawnBall selects which tile is drawn.
        ballSprite = new TileSet(ballImage, 18, 25);
        swordEffect = new Sprite("jian", bundle);
        // The particle sprite is loaded by name without the bundle, unlike bg and jian.
        particleEffect = new Sprite("lizi2", (byte) 0);

        // 设置文本视图属性并进入主菜单状态
        textView.setScrollSpeed(9 - 1);
        // textView gets scroll speed 8 and a reset scroll here and is reused by state -6 for the
        // sound line.
        textView.resetScroll();
        // Ending in -3 makes loadResources also the path by which key 7 in the slot list returns
        // to the main menu.
        sceneState = -3;
    }

    // 加载游戏中的角色英雄精灵图像资源
    // 该方法用于加载所有角色英雄的精灵动画，并释放其他资源以节省内存
    private void loadHeroes() {
        // Menu-only images are freed before nhero1..nhero3 load; background, swordEffect and
        // particleEffect stay, because state -5 hit-tests the background and draws the sword and
        // particle effects.
        image = null;
        ballSprite = null;
        cursor = null;
        Sprite.clearCaches();

        heroes = new Sprite[3];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new Sprite("nhero" + (i + 1), (byte) 0);
        }

        sceneState = -5;
    }

    // 按当前界面状态处理按键事件
    @Override
    public final void onKey(int key) {
        switch (sceneState) {
            // The key goes to subMenu first, so its selection is updated before getSelectedIndex
            // is read for keys 5, 6 and 53; item 0 continues the chosen slot, item 1 starts hero
            // selection, and key 7 drops back to the plain slot list.
            case -11:
                subMenu.onKey(key);
                switch (key) {
                    case 5:
                    case 6:
                    case 53:
                        switch (subMenu.getSelectedIndex()) {
                            case 0:
                                // 继续游戏：加载选中的存档槽
                                audio.loadSlot(selectedSlot);
                                break;
                            case 1:
                                loadHeroes();
                                break;
                        }
                        break;
                    case 7:
                        sceneState = -4;
                        break;
                }
                break;
            case -7:     // 关于界面
                // Any key at all leaves the about page.
                sceneState = -3;
                break;
            case -6:     // 声音设置界面
                switch (key) {
                    case 6:      // 切换声音开关
                    {
                        // Key 6 flips playback directly; draw reads isPlaying every frame, so the
                        // on/off label follows without extra state.
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                        } else {
                            musicPlayer.play();
                        }
                    }
                    break;
                    case 7:      // 返回之前的状态
                    {
                        sceneState = savedState;
                        audio.goBack(1);
                    }
                    break;
                }
                break;
            case -5:     // 英雄选择界面
                switch (key) {
                    case 1:
                    case 50:
                        // The inherited scale holds the hero as 1..3 rather than 0..2, so draw
                        // compares against scale - 1 and onPointer adds 1 to the hit index; moving
                        // up from 1 goes to 0 and wraps to 3.
                        scale--;                        // 选择项上移
                        if (this.scale <= 0) {          // 如果超出顶部则回滚到底部
                            scale = 3;
                        }
                        break;
                    case 2:
                    case 56:
                        scale++;                        // 选择项下移
                        if (this.scale > 3) {           // 如果超出底部则回滚到顶部
                            scale = 1;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        audio.loadSlot(-1);         // 以选中的英雄开始新游戏
                        break;
                    case 7:
                        sceneState = -4;
                        break;
                }
                break;
            case -4: {
                // 存档选择界面按键处理
                // 支持上下切换存档槽
                // 支持选择存档槽并开始游戏
                // 支持返回主菜单
                switch (key) {
                    case 1:    // 上移光标索引（循环选择存档槽）
                    case 50:
                        selectedSlot--;
                        if (this.selectedSlot < 0) {
                            selectedSlot = saveSlots.length - 1;
                        }
                        break;
                    case 2:    // 下移光标索引（循环选择存档槽）
                    case 56:
                        selectedSlot++;
                        if (selectedSlot > saveSlots.length - 1) {
                            selectedSlot = 0;
                        }
                        break;
                    case 5:    // 确认：空存档进入英雄选择，否则打开子菜单
                    case 6:
                    case 53:
                        audio.setLoading(false);
                        if (saveSlots[selectedSlot].equals("新的开始")) {
                            loadHeroes();
                        } else {
                            // State -11 calls into subMenu, which exists only once
                            // showContinueMenu has run.
                            sceneState = -11;
                        }
                        break;
                    case 7:
                        // Going back from the slot list reloads everything through loadResources,
                        // which also re-reads the slot labels before entering -3.
                        loadResources();
                        audio.setLoading(false);
                        break;
                }
            }
            break;
            case -3:
                handleMainMenuKey(key);
                break;
            case -2:
                switch (key) {
                    case 6:
                        // Key 6 turns music on and restores background sequence 0, key 7 leaves
                        // sound as it is; both continue to the main menu.
                        sceneState = -3;
                        background.setSequenceWhen(0);    // 开启声音，背景换回声音开的序列
                        musicPlayer.play();
                        break;
                    case 7:
                        sceneState = -3;
                        break;
                }
                break;
        }
    }

    @Override
    public final void onPointer(int x, int y) {
        int hit;
        // In the main menu, the background hit test with id 0 returns a menu index or -1, and a
        // hit runs the item as if key 5 were pressed, so one tap both selects and activates.
        if (sceneState == -3 && background != null) {
            hit = background.hitTest(x, y, 0);
            // 找到点击的菜单下标后执行选择
            if (hit != -1) {
                // 直接赋值menuIndex，再按确认键处理
                menuIndex = hit;
                handleMainMenuKey(5);
            }
        } else {
            if (sceneState == -4) {
                if (background != null) {
                    // The first tap on a card only moves selectedSlot; a tap on the card already
                    // selected confirms it through onKey(5).
                    hit = background.hitTest(x, y, 5);
                    if (hit >= 0) {
                        if (hit != selectedSlot && hit >= 0) {
                            selectedSlot = hit;
                        } else {
                            onKey(5);     // 触摸选中存档
                        }
                    }
                }
            } else if (sceneState == -5) {
                if (background != null) {
                    // Adding 1 maps the 0-based hit onto scale's 1..3 range and turns a miss of -1
                    // into 0, which the > 0 test rejects.
                    hit = background.hitTest(x, y, 6) + 1;
                    if (hit > 0) {
                        if (hit != scale) {              // 点击其他英雄则切换选中
                            scale = (byte) hit;
                        } else {
                            onKey(5);     // 再次点击则确认
                        }
                    }
                }
            } else if (sceneState == -11) {
                subMenu.onPointer(x, y);
            } else if (sceneState == -6) {    // 设置界面触屏：声音开关
                // The toggle area is a 60 by 60 region whose corner sits 30 pixels left of and
                // above the screen centre.
                if (checkHit(screenWidth / 2 - 30, screenHeight / 2 - 30, 60, 60)) {
                    onKey(6);     // 触摸切换声音
                }
            } else if (sceneState == -7) {
                onKey(6);     // 触摸继续
                // Returning here keeps the tap from also reaching the corner checks below.
                return;
            }
            // This bottom-corner check runs after every other state-specific branch in this else,
            // so one tap can both act on the screen and also send key 6, 7 or 42.
            if (checkHit(0, screenHeight - 40, 40, 40)) { // 点击左下角区域 = 确认键
                onKey(6);
            } else if (checkHit(screenWidth - 40, screenHeight - 40, 40, 40)) { // 点击右下角区域 = 返回键
                onKey(7);
            } else {
                // Key 42 matches no case in onKey, though in state -11 it still reaches
                // subMenu.onKey.
                onKey(42);
            }
        }
    }

    // 按当前 sceneState 绘制对应的界面，包括文本、图形、动画等元素。
    @Override
    public final void draw(javax.microedition.graphics.Graphics graphics) {
        int grid;
        int line;
        // The screen is cleared to black on every frame before any state-specific drawing.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, MenuScreen.screenHeight);

        switch (sceneState) {
            case -4:
            case -11:
                // 清空屏幕
                audio.setLoading(true);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, MenuScreen.screenHeight);
                // 遍历存档槽，绘制存档卡片
                for (int i = 0; i < saveSlots.length; i++) {
                    // 获取当前选项的存档槽显示文本（如"新的开始"或已存在的存档）
                    String slotText = saveSlots[i];

                    // 计算卡片在Y轴上的位置（卡片间隔10）
                    grid = (itemHeight + 10) * i + 50;
                    // 如果未选中
                    if (i != selectedSlot) {
                        // 未选中卡片为灰色
                        graphics.setColor(0x777070);
                    } else {
                        // 选中卡片为白色
                        graphics.setColor(0xFFFFFF);
                    }

                    // Cards are centred horizontally, e.g. on a 240-pixel-wide screen x = (240 -
                    // 160) / 2 = 40, and slot i sits at y = 60 * i + 50, giving 50, 110 and 170.
                    graphics.strokeRect((screenWidth - itemWidth) / 2, grid, itemWidth, itemHeight);

                    // 在卡片左上角绘制存档索引
                    graphics.drawString("" + i, (screenWidth - itemWidth) / 2, grid, 0);

                    // 如果有已保存的数据
                    if (saveSlots[i] != "新的开始") {
                        // Characters '1', '2' and '3' pick a class label, and any other first
                        // character shows the raw stored string; text from index 2 becomes the
                        // level, so "3x12" is drawn as 法师 等级12.
                        char heroClass = saveSlots[i].charAt(0); // 第一位字符为职业编号
                        String levelText = saveSlots[i].substring(2); // 从第三位起为等级
                        switch (heroClass) {
                            case '1':
                                slotText = "野蛮人 等级" + levelText;
                                break;
                            case '2':
                                slotText = "猎人 等级" + levelText;
                                break;
                            case '3':
                                slotText = "法师 等级" + levelText;
                                break;
                        }
                    }

                    // 绘制存档槽标题（水平居中）
                    graphics.drawString(slotText,
                            (screenWidth / 2) + 0,
                            grid + itemHeight / 2 - fontHeight / 2,
                            17);
                }
                // 子菜单打开时绘制子菜单
                if (sceneState == -11) {
                    subMenu.draw(graphics);
                }
                // Soft-key tiles sit 4 pixels above the bottom edge, the left one at x 0 and the
                // right one flush with the right edge; their frames come from inherited fields.
                softKeyTiles.drawTile(graphics, 0, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, leftKeyFrame);
                softKeyTiles.drawTile(graphics, screenWidth - softKeyTiles.tileWidth, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, rightKeyFrame);
                break;
            case -7: // 绘制"关于"界面内容：标题、说明文本、以及"点击屏幕返回"提示
                graphics.setColor(16776960);
                drawOutlinedText(graphics, "关于", screenWidth >> 1, 5, 16776960, 0, 17);
                // The about text wraps to screenWidth - 20 and each line is fontHeight + 1 below
                // the last from y 25, so a 12-pixel font places lines at 25, 38 and 51.
                String[] aboutLines = splitLines(javax.microedition.resource.AboutText.getText(), screenWidth - 20);
                for (line = 0; line < aboutLines.length; ++line) {
                    graphics.setColor(16776960);
                    graphics.drawString(aboutLines[line], 5, 25 + line * (fontHeight + 1), 0);
                }

                // 绘制"点击返回"提示（底部居中）
                graphics.drawString("点击屏幕返回", screenWidth / 2, screenHeight - fontHeight - 2, 17);
                break;
            case -6:     // 绘制“设置”界面的UI元素
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // 标题
                drawOutlinedText(graphics, "设置", screenWidth >> 1, 5, 0xFFFF00, 0, 17);
                graphics.setColor(16776960);
                String soundText = "声音: <2" + (musicPlayer.isPlaying() ? "开" : "关") + ">";
                textView.setText(soundText, screenWidth);
                // The sound line is rebuilt on every frame from the player's live state and
                // centred using the width of its first wrapped line.
                textView.drawBox(graphics, (screenWidth - textWidth(textView.lines[0])) / 2, MenuScreen.screenHeight / 2);
                softKeyTiles.drawTile(graphics, 0, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, leftKeyFrame);
                softKeyTiles.drawTile(graphics, screenWidth - softKeyTiles.tileWidth, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, rightKeyFrame);
            }
            break;
            case -5:   // 绘制英雄角色选择界面
                if (heroes != null) {
                    for (int i = 0; i < heroes.length; i++) {
                        // 绘制选择框
                        grid = 5 + (100 * (i));
                        // scale - 1 converts the 1-based choice to the array index that gets the
                        // white highlight.
                        if (i != scale - 1) {
                            graphics.setColor(0x777070);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        // Boxes are 220 by 95 and repeat every 100 pixels from y 5, so they start
                        // at 5, 105 and 205.
                        graphics.strokeRect((screenWidth - 220) / 2, grid, 220, 95);

                        this.heroes[i].setSequenceWhen(3);
                        this.heroes[i].mirror();
                        // Each hero is drawn 40 pixels into its box at y 80 + 100 * i, using
                        // sequence 3 set just above.
                        this.heroes[i].updateFrame(graphics, (screenWidth - 220) / 2 + 40, 80 + (100 * i));
                        String[] descriptionLines = split(heroDescriptions[i], 0, '\n');
                        for (int row = 0; row < descriptionLines.length; row++) {
                            int x = (screenWidth / 2) - 30;
                            // Description rows start 20 pixels below the box top and are
                            // fontHeight + 2 apart.
                            int lineY = grid + 20 + ((2 + fontHeight) * row);
                            if (i != scale - 1) {
                                graphics.setColor(0x777070);
                            } else {
                                graphics.setColor(0xFFFFFF);
                            }
                            graphics.drawString(descriptionLines[row], x, lineY, 0);
                        }

                        if (i == scale - 1) {
                            // Only the selected hero gets effects: sword sequence 0 at the box
                            // top, particles near the right edge 50 pixels lower, and sword
                            // sequence 1 at the top + 100 line.
                            swordEffect.setPose(0);
                            swordEffect.setSequenceWhen(0);      // 播放剑组精灵动画
                            swordEffect.updateFrame(graphics, screenWidth / 2, 5 + (100 * (i)));
                            particleEffect.setSequenceWhen(1);    // 播放粒子组精灵动画
                            particleEffect.updateFrame(graphics, screenWidth - 50, 5 + (100 * (i)) + 50);
                            swordEffect.setSequenceWhen(1);      // 播放剑组精灵动画
                            swordEffect.updateFrame(graphics, screenWidth / 2, 5 + (100 * (i)) + 100);
                        }
                    }
                    softKeyTiles.drawTile(graphics, 0, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, leftKeyFrame);
                    softKeyTiles.drawTile(graphics, screenWidth - softKeyTiles.tileWidth, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, rightKeyFrame);
                }
                break;
            case -3: // 主菜单界面：背景、剑影和上升的小球
                int screenHeight2 = MenuScreen.screenHeight;
                grid = MenuScreen.cursor.tileHeight;

                if (screenWidth != 320 && screenWidth == 176) {
                    screenHeight2 = MenuScreen.screenHeight;
                }
                if ( background != null) {
                    background.updateFrame(graphics, screenWidth / 2, MenuScreen.screenHeight / 2);
                }
                // swordEffect is shared with hero selection, so its pose is set on every frame: 1
                // here, 0 there.
                swordEffect.setPose(1);
                swordEffect.updateFrame(graphics, screenWidth / 2, (MenuScreen.screenHeight / 2) - 10);

                // 在屏幕底部按帧数生成物品
                if (frameCounter % 25 == 0) { // 每25帧生成两个物品，一个在左侧，一个在右侧
                    // Spawning follows the inherited frameCounter over screen fifths: the outer
                    // fifths every 25 frames, the next pair every 18 and the centre every 10. At
                    // frame 450, which all three divide, five balls start together at y =
                    // screenHeight.
                    spawnBall(0, screenWidth / 5, MenuScreen.screenHeight);
                    spawnBall((screenWidth / 5) * 4, screenWidth, MenuScreen.screenHeight);
                }
                if (frameCounter % 18 == 0) { // 每18帧生成两个物品，分别在左中和右中
                    spawnBall(screenWidth / 5, (screenWidth / 5) * 2, MenuScreen.screenHeight);
                    spawnBall((screenWidth / 5) * 3, (screenWidth / 5) * 4, MenuScreen.screenHeight);
                }

                if (frameCounter % 10 == 0) { // 每10帧在中间生成一个物品
                    spawnBall((screenWidth / 5) * 2, (screenWidth / 5) * 3, MenuScreen.screenHeight);
                }

                // 绘制物品（根据类型选择不同的瓦片）
                if (risingBalls.size() > 0) {
                    for (int i = 0; i < risingBalls.size(); i++) {
                        int[] ball = (int[]) risingBalls.elementAt(i);
                        // Movement below still runs when ballSprite is null, so balls keep rising
                        // even when nothing is drawn.
                        if (ballSprite != null) {
                            ballSprite.drawTile(graphics, ball[0], ball[1], ball[3]);
                        }

                        // Items rise: y starts at the screen height passed as startY and drops
                        // by the speed each frame, so an item with speed 4 on a 320-high screen
                        // leaves after 81 frames.
                        ball[1] -= ball[2];   // 物品向上移动，更新Y轴坐标
                        if (ball[1] < 0) { // 如果物品移出屏幕顶部，删除它
                            risingBalls.removeElementAt(i);

                        }
                    }
                }
                break;

            case -2:       // 声音询问界面：绘制黑色背景、提示文字和左右按钮
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, MenuScreen.screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("是否开启声音", screenWidth >> 1, MenuScreen.screenHeight >> 1, 17);

                // 绘制功能控制区

                softKeyTiles.drawTile(graphics, 2, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, leftKeyFrame);
                // In the sound question the soft keys are inset 2 pixels from each side, unlike in
                // the other states.
                softKeyTiles.drawTile(graphics, screenWidth - softKeyTiles.tileWidth - 2, MenuScreen.screenHeight - softKeyTiles.tileHeight - 4, rightKeyFrame);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 创建“继续游戏/从新开始”子菜单，并加载主菜单资源。
     */
    public final void showContinueMenu() {
        // Item 0 continues the selected slot and item 1 goes to hero selection, matching the
        // switch in onKey state -11; loadResources then leaves the screen in state -3.
        String[] menuItems = {"继续游戏", "从新开始"};
        subMenu = new ListMenu(this, menuItems);
        loadResources();
    }

    public final void releaseResources() {         // 释放图像与精灵资源
        // References are dropped, including the static cursor, while particleEffect, textView and
        // musicPlayer are kept; state -3 needs loadResources to run again before it is drawn.
        image = null;
        ballSprite = null;
        swordEffect = null;
        cursor = null;
        background = null;
        heroes = null;
    }
}
