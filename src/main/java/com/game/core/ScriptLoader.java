package com.game.core;

import com.game.battle.Npc;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.RecordLine;
import com.game.sprite.SceneContext;
import com.game.sprite.ScriptEngine;
import com.game.sprite.Sprite;

import java.util.Vector;

/**
 * 加载脚本资源
 *
  */
public final class ScriptLoader extends BaseScreen {

	private static ObjectRegistry sceneCache = new ObjectRegistry();

	/**
	 * 加载NPC
	 */

    public static com.game.battle.Npc loadScene(String recordName, int x, int y) {
        int hp;
        int mode;
        int idx;
        String scriptName;
        RecordLine rs;
        int actorOffset;
        com.game.battle.Npc npc;
        rs = new RecordLine(recordName);

        idx = 0;
        // Field 0 gives the sprite script name and also the fallback config name.
        scriptName = rs.getFieldAt(idx);

        int[] offsetArray = worldMap.getMapSize();
        // The actor offset is chosen at random within the world map's level range.
        actorOffset = randomBetween(offsetArray[0], offsetArray[1]);

        npc = new com.game.battle.Npc(scriptName, actorOffset);

        npc.setPosition(x, y);

        idx = 0;

        String recordName1 = rs.getFieldAt(idx);

        String[] strs = rs.getSubFields(1);

        // Non-numeric hp becomes 0. The first subfield must exist.
        try {
            idx = 0;
            hp = Integer.parseInt(strs[idx]);
            npc.setHeading(hp);
        } catch (NumberFormatException nfe) {
            hp = 0;
            npc.setHeading(hp);
        }

        if (strs.length > 1) {
            idx = 1;
            // The team is parsed with no catch, so non-numeric text throws NumberFormatException.
            mode = Integer.parseInt(strs[idx]);
            npc.faction = mode;
        }

        strs = rs.getSubFields(2);

        if (strs.length > 1) {
            try {
                idx = 1;
                npc.flag = Integer.parseInt(strs[idx]);
            } catch (NumberFormatException nfe2) {
                System.out.println("脚本变量有问题");
            }
        }
        npc.level = rs.getCount();
        String configName = strs[0];
        // An empty config name in field 2 falls back to field 0.
        if (configName.length() == 0) {
            configName = recordName1;
        }

        npc.loadDefinition(configName);
        if (npc.scriptHandler == null) {
            npc.initLabel();
        }

        // Flag 1 triples hp and keeps the cached maximum equal to it.
        if (npc.flag == 1) {
            npc.priority *= 3;
            npc.maxHpCache = npc.priority;
        }
        registerObject(npc);
        return npc;
    }

	/**
	 * 加载效果
	 */

	public static void startScene(com.game.battle.Npc npc, String effectName) {
		byte target;

		target = 0;
		String name = effectName;
		if (effectName == null) {
			name = "sji2";
		}

		com.game.effect.Skill s = new com.game.effect.Skill(npc, name, target);
		if (s.isLoaded()) {
			int mode = randomBetween(0, s.getActionCount());
			s.setSequenceWhen(mode);
			s.priority = s.getTotalDuration();
			registerObject(s);
		}
	}

	/**
	 * 注册已加载的对象
	 * 
	 * @param obj
	 */

	public static void registerObject(Sprite obj) {
		// Objects that failed to load are never added to the registry.
		boolean loaded = obj.isLoaded();
		if (loaded) {
			ObjectRegistry.add(obj);
		}
	}

	/**
	 * 根据脚本指令加载NPC
	 * 
	 * @param session
	 */

	public static void loadObject(SceneContext session) {
		Command state;
		Npc npc;
		String configName = null;
		int[] posArray;

		state = session.current();

		String[] strs = state.getFields(0);

		int[] position = worldMap.getMapSize();
		int actorOffset = randomBetween(position[0], position[1]);

		npc = new com.game.battle.Npc(strs[0], actorOffset);

		npc.flag = state.getIntOr(3, 0);

		// With two names, the second is the config. Otherwise the first name is used for both.
		if (strs.length == 2) {
			configName = strs[1];
			npc.loadDefinition(configName);
		} else {
			configName = strs[0];
			npc.loadDefinition(configName);
		}

		int[] offsetArray = state.getIntsCount(1, 2);
		npc.setPositionArray(offsetArray);

		posArray = state.getIntsCount(2, 2);
		boolean b = npc.isLoaded();
		if (b) {
			npc.setPoseOffset(posArray);
		}
		registerObject(npc);
	}

	/**
	 * 读取当前角色的路径点，并暂停脚本
	 * 
	 * @param state
	 */

	public static void loadScript(Command state) {
		int stat = state.getIntOr(0, 0);
		currentActor = findScene(stat);
		int dataSize = state.size();
		game.delay = 11;
		// Each field after the first is a path point of 6 ints, so N fields give N-1 points.
		for (int i = 0; i < dataSize - 1; i++) {
			int[] point = state.getIntsCount(i + 1, 6);
			game.addPath(point);
		}
		// The script stays paused in state 5 while the actor follows the path.
		session.pause();
		sceneState = 5;
	}

	/**
	 * 根据脚本创建效果
	 * 
	 * @param session
	 * @param mode
	 */
	public static void enterScene(ScriptEngine session, int mode) {
		com.game.effect.Skill s;
		s = new com.game.effect.Skill(session, mode);
		registerObject(s);
	}

	/**
	 * 通过ID查找场景对象
	 * 
	 * @param id
	 * @return
	 */

	public static com.game.battle.Npc findScene(int id) {
		// Scene NPCs are looked up as type 1. findActor uses type 0.
		int type = 1;
		Sprite found = ObjectRegistry.findByType(id, type);
		return (Npc) found;
	}

	/**
	 * 当前角色为主角时计数，条件满足后结束场景
	 */

	public static void tickScene() {
		// Counts only while the hero is the current actor. Effect 1 kills the hero, ends the scene
		// and closes the session.
		if (currentActor == game) {
			game.delay = game.delay + 1;
			if (game.hasEffect(1)) {
				game.setHeading(0);
				game.stand();
				sceneState = 2;
				session.close();
			}
		}
	}

	/**
	 * 重新开始游戏
	 */

	public static void resetGame() {
		Sprite.clearCaches();
		ObjectRegistry.clearAll();
		registerObject(game);
	}

	/**
	 * 通过ID查找角色对象
	 * 
	 * @param id
	 * @return
	 */

	public static Sprite findActor(int id) {
		int type = 0;
		Sprite found = ObjectRegistry.findByType(id, type);
		return found;
	}

	/**
	 * 停止所有活动对象
	 */

	public static void updateAll() {
		Vector objList = ObjectRegistry.getAll();
		int size = objList.size();
		// The outer loop repeats the full pass size times. Sprites with spriteId 100 are never
		// stopped.
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < objList.size(); j++) {
				Sprite obj = (Sprite) objList.elementAt(j);

				if (obj.isActive() && obj.spriteId != 100) {
					obj.stop();
				}
			}

		}
	}

	/**
	 * 绘制所有对象
	 */
	@Override
	public final void draw(javax.microedition.graphics.Graphics g) {
		ObjectRegistry.drawAll(g);
	}

}
