/*
 * Executes script commands. The script engine calls handleCommand with an opcode, and a switch
 * reads the current Command's fields and routes the work to sceneLoader, the hero in game, audio,
 * inventory or a newly built dialog screen. Screens passed to audio.addDialog together with the
 * session are tied to that session. Several of them pause it in their constructors. As the
 * engine's host, the class also supplies the hero and the resources, forwards scene clears to
 * audio, and on tick sets sceneState to 1.
 */
package com.game.core;

import com.app.game.ComposeScreen;
import com.app.game.NavigationScreen;
import com.app.game.ShopScreen;
import com.game.ai.AboutScreen;
import com.game.ai.ListMenu;
import com.game.ai.PurchaseScreen;
import com.game.ai.Quest;
import com.game.battle.Npc;
import com.game.battle.Pickup;
import com.game.sprite.Command;
import com.game.sprite.GameHost;
import com.game.sprite.ResourceArchive;
import com.game.sprite.ScriptEngine;
import com.game.sprite.Sprite;

/**
 * 剧本界面，执行脚本指令
 */
public final class CommandDispatcher extends BaseScreen implements GameHost {

    /**
     * 执行一条脚本指令
     */
    @Override
    public final void handleCommand(ScriptEngine session, int opcode) {
        String name;
        int value, second, third, previousState;
        // Both shared counters are zeroed on every command, whatever the opcode.
        elapsedTime = frameCounter = 0;
        Command cmd = session.current();
        // The opcode selects the command. Values without a case fall to default and do nothing.
        switch (opcode) {
            case 16:
                sceneLoader.updateAll();
                break;
            case 9:
                value = cmd.getIntOr(0, 0);
                // Adds to the skill points instead of setting them.
                skillPoints = value + skillPoints;
                break;
            case 31:
                value = cmd.getIntOr(0, 0);
                // Opcode 31 subtracts field 0 from score and opcode 7 adds it. No lower bound is
                // checked here.
                game.score -= value;
                break;
            case 23:
                value = cmd.getIntOr(0, 0);
                game.gainExp(value);
                session.setWait(2);
                break;
            case 29:
                // Sets the hero's priority to its maximum HP value. loadNpc treats the same field
                // this way when it stores priority into maxHpCache.
                game.priority = game.getMaxHp();
                break;
            case 1:
                value = cmd.getIntOr(0, 0);
                // No null check follows, so the id in field 0 must match a registered object of
                // type 1.
                Npc npc = sceneLoader.findNpc(value);
                // Field 1 holds two ints, read as faction and then heading.
                int[] values = cmd.getIntsCount(1, 2);
                npc.faction = values[0];
                npc.setHeading(values[1]);
                npc.eventMode = cmd.getIntOr(2, 0);
                break;
            case 2:
                // Opcodes 2, 3, 25 and 45 all spawn a Skill from the session and differ only in
                // the mode passed, 0 to 3.
                sceneLoader.spawnSkill(session, 0);
                break;

            case 3:
                sceneLoader.spawnSkill(session, 1);
                break;

            case 25:
                sceneLoader.spawnSkill(session, 2);
                break;

            case 45:
                sceneLoader.spawnSkill(session, 3);
                break;

            case 27:
                com.game.sprite.Sprite caller = session.getParent();
                value = cmd.getIntOr(0, 0);
                game.collidesWith(caller, value);
                break;

            case 21:
                game.addFollowers(cmd);
                break;

            case 28:
                audio.saveGame();
                break;
            case 4:
                // The hero stands before the dialog opens. The dialog pauses the session in its
                // constructor.
                game.stand();
                TypewriterDialog dialog = new TypewriterDialog(session);
                audio.addDialog(session, dialog);
                break;

            case 17:
                com.game.sprite.Sprite owner = session.getParent();
                // Without a parent sprite, neither the sheet name nor the pose fields are read.
                if (owner == null) {
                    break;
                }
                name = cmd.getText(0);
                owner.setSheetCached(name);
                values = cmd.getIntsCount(1, 2);
                owner.setPoseArray(values);
                break;

            case 10:
                value = cmd.getIntOr(0, 0);
                // The quest record is loaded by the id in field 0. Its gold goes to score and its
                // exp goes straight into game.exp, not through gainExp as in opcode 23. The id is
                // then stored through the shared session's reader.
                Quest quest = new Quest();
                quest.loadRecord(value);
                game.score += quest.rewardGold();
                game.exp += quest.rewardExp();
                CommandDispatcher.session.createReader().setCounter(value);
                String message = "获得:金钱：<2" + quest.rewardGold() + ">\n经验增加:<2" + quest.rewardExp() + ">\n<6" + Quest.getName(value) + "完成>";
                // The reward hint goes through showHint, so popupDisabled hides it.
                showHint(message);
                break;

            case 37:
                // Opcodes 37 and 39 differ only in the second Pickup argument, which is 1 here and
                // 0 there.
                Pickup item = new Pickup(cmd, 1);
                break;

            case 40:
                if (session.hasParent()) {
                    com.game.sprite.Sprite parent = session.getParent();
                    // Field 0 must supply four ints for the parent's hit data.
                    values = cmd.getIntsCount(0, 4);
                    parent.setHitData(values);
                }
                break;

            case 41:
                audio.loadInfo(cmd);
                break;

            case 7:
                // This is opcode 31 with the sign reversed. Argument 30 on a score of 100 gives
                // 130.
                int score = game.score;
                value = cmd.getIntOr(0, 0);
                game.score = score + value;
                break;

            case 53:
                audio.handleDialogResult(0);
                break;

            case 15:
                ComposeScreen mixPanel = new ComposeScreen();
                // NPC的剧本打开时先显示选项菜单（第0项），菜单里可接该NPC的任务：第1项为任务剧本，第2项为任务编号
                if (session.hasParent()) {
                    // The cast requires the parent to be an Npc, and any other sprite type throws
                    // ClassCastException. currentActor is shared static state that loadActorPath
                    // also sets.
                    currentActor = (Npc) session.getParent();
                    currentActor.script = cmd.getText(1);
                    currentActor.quest = new Quest();
                    currentActor.quest.loadRecord(cmd.getIntOr(2, 0));
                    // Menu options come from field 0's subfields. Mode 100 is set only when there
                    // is a parent, so without one the panel opens in its default mode.
                    mixPanel.optionMenu = new ListMenu(mixPanel, cmd.getFields(0));
                    mixPanel.mode = 100;
                }
                // 合成界面不暂停剧本，关闭时也不继续剧本（NPC的剧本会从头重来）
                audio.addDialog(null, mixPanel);
                break;

            case 49:
                audio.loadTintConfig(cmd);
                break;

            case 39:
                item = new Pickup(cmd, 0);
                break;

            case 35:
                name = "/m2";
                String archive = cmd.getText(0);
                CommandDispatcher.session.loadArchive(archive, name);
                break;
            case 50:
                LoadingScreen.loadMessages(cmd);
                break;
            case 6:
                CreditsScreen credits = new CreditsScreen(session);
                audio.addDialog(session, credits);
                break;

            case 24:
                boolean hidden = cmd.isTrue(0);
                // A true field 0 hides the battle panel. Field 1 is then shown as a hint, which
                // showHint drops when it is shorter than two characters.
                audio.showBattlePanel = !hidden;
                String hint = cmd.getText(1);
                showHint(hint);
                break;

            case 19:
                audio.runEngine(session);
                break;

            case 51:
                if (session.getParent() != null) {
                    session.getParent().onEvent(cmd);
                }
                break;

            default:
                break;

            case 52:
                Sprite.clearCaches();
                break;

            case 54:
                PurchaseScreen purchase = new PurchaseScreen(session);
                audio.addDialog(session, purchase);
                break;

            case 46:
                ShopScreen shopScreen = new ShopScreen(session);
                audio.addDialog(session, shopScreen);
                break;

            case 8:
                value = cmd.getIntOr(0, 0);
                third = cmd.getIntOr(1, 0);
                if (third <= 0) {
                    // A count of zero or less becomes 1. For example, fields (12, -3) add one of
                    // item 12.
                    third = 1;
                }
                inventory.addStackById(value, third);
                break;

            case 34:
                value = cmd.getIntOr(0, 0);
                // As with opcode 1, the id must resolve. findActor searches type 0, while findNpc
                // searches type 1.
                Sprite actor = sceneLoader.findActor(value);
                second = cmd.getIntOr(1, 0);
                third = cmd.getIntOr(2, 0);
                actor.setPoseAndSequence(second, third);
                actor.flag = cmd.getIntOr(3, 0);
                break;

            case 0:
                sceneLoader.loadObject(session);
                break;

            case 30:
                previousState = sceneState;
                ListMenu listPanel = new ListMenu(session);
                audio.addDialog(session, listPanel);
                break;

            case 11:
                sceneLoader.loadActorPath(cmd);
                break;

            case 33:
                boolean locked = cmd.isTrue(0);
                second = cmd.getIntOr(1, 0);
                // Field 0 is the lock flag, and the int in field 1 is passed along with it to
                // lockInput.
                audio.lockInput(locked, second);
                break;

            case 18:
                audio.showNotice();
                break;

            case 47:
                audio.resetToMenu();
                break;

            case 48:
                second = cmd.getIntOr(0, 0);
                // Argument 1 records the hero's place and switches to another script. Any other
                // value returns to the recorded map.
                if (second == 1) {
                    worldMap.transferState(0);
                    ScriptEngine.switchScript("/3.s", "/1.z1");
                } else {
                    worldMap.reload();
                }
                break;

            case 55:
                AboutScreen about = new AboutScreen(session);
                audio.addDialog(session, about);
                break;

            case 5:
                ShopScreen shop = new ShopScreen(session);
                audio.addDialog(session, shop);
                break;

            case 22:
                // Opcodes 22 and 57 both report result 2 to handleDialogResult, and 22 also clears
                // the scene. Opcode 53 reports 0.
                second = 2;
                audio.handleDialogResult(second);
                audio.clearScene();
                break;

            case 26:
                game.resetEffects();
                break;

            case 32:
                audio.loadSave(0);
                break;

            case 14:
                second = cmd.getIntOr(0, 0);
                audio.setDifficulty(second, true);
                break;

            case 38:
                game.startSpeech(cmd);
                break;

            case 43:
                if (session.hasParent()) {
                    com.game.sprite.Sprite parent = session.getParent();
                    value = cmd.getIntOr(0, 0);
                    parent.setResetValue(value);
                }
                break;

            case 44:
                game.applyScore(cmd);
                break;

            case 56:
                // The current scene state is kept in savedState before it is overwritten with -6,
                // so the earlier value stays available.
                savedState = sceneState;
                sceneState = -6;
                break;

            case 57:
                value = 2;
                audio.handleDialogResult(value);
                break;

            case 42:
                if (session.hasParent()) {
                    com.game.sprite.Sprite parent = session.getParent();
                    value = cmd.getIntOr(0, 0);
                    // Like opcodes 40 and 43, this step is skipped when the session has no parent.
                    parent.pauseFor(value);
                }
                break;

            case 12:
                audio.showRandomInfo(cmd);
                break;

            case 20:
                audio.setPopupsDisabled(cmd);
                break;
            case 58:
                // NavigationScreen is built from the command, not the session, but it is still
                // registered under the session.
                NavigationScreen navPanel = new NavigationScreen(cmd);
                audio.addDialog(session, navPanel);
                break;
        }
    }

    @Override
    public final void tick() {
        // Sets sceneState to 1 whatever its previous value.
        sceneState = 1;
    }

    @Override
    public final void clearScene() {
        audio.clearScene();
    }

    @Override
    public final ResourceArchive getResources() {
        return audio.mainResources;
    }

    @Override
    public final Sprite getHero() {
        return game;
    }

}
