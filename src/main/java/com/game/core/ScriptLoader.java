/*
 * Creates scene objects: NPCs from record lines or script commands, and skill effects. It adds
 * them to ObjectRegistry only when isLoaded reports true. It also finds registered objects by id
 * and type, queues path points on the hero, stops active objects and draws the whole registry.
 * loadActorPath and tickScene work as a pair through sceneState, game.delay and the session: the
 * first pauses the session and sets state 5, and the second sets state 2 and closes the session
 * once the hero has effect 1.
 */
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

    public static com.game.battle.Npc loadNpc(String recordName, int x, int y) {
        int heading;
        int faction;
        int idx;
        String scriptName;
        RecordLine record;
        int level;
        com.game.battle.Npc npc;
        record = new RecordLine(recordName);

        idx = 0;
        // Field 0 names the NPC's script. It also serves as the definition name when field 2
        // begins with an empty subfield.
        scriptName = record.getFieldAt(idx);

        int[] levelRange = worldMap.getMapSize();
        // The actor offset is chosen at random within the world map's level range.
        level = randomBetween(levelRange[0], levelRange[1]);

        npc = new com.game.battle.Npc(scriptName, level);

        npc.setPosition(x, y);

        idx = 0;

        String firstField = record.getFieldAt(idx);

        // Field 1 holds the heading followed by an optional faction, as subfields.
        String[] fields = record.getSubFields(1);

        // A non-numeric heading becomes 0. The first subfield must exist.
        try {
            idx = 0;
            heading = Integer.parseInt(fields[idx]);
            npc.setHeading(heading);
        } catch (NumberFormatException nfe) {
            heading = 0;
            npc.setHeading(heading);
        }

        if (fields.length > 1) {
            idx = 1;
            // The faction is parsed with no catch, so non-numeric text throws NumberFormatException.
            faction = Integer.parseInt(fields[idx]);
            npc.faction = faction;
        }

        fields = record.getSubFields(2);

        // Field 2 holds a definition name and, optionally, the flag as its second subfield. A
        // non-numeric flag prints a message and leaves the flag unchanged.
        if (fields.length > 1) {
            try {
                idx = 1;
                npc.flag = Integer.parseInt(fields[idx]);
            } catch (NumberFormatException nfe2) {
                System.out.println("脚本变量有问题");
            }
        }
        // The random level passed to the constructor is overwritten here by the record's count.
        npc.level = record.getCount();
        // getSubFields(2) must return at least one entry for this read.
        String configName = fields[0];
        if (configName.length() == 0) {
            configName = firstField;
        }

        npc.loadDefinition(configName);
        if (npc.scriptHandler == null) {
            npc.initLabel();
        }

        // Flag 1 triples priority and stores the result in maxHpCache, so 40 becomes 120.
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

	public static void spawnHitEffect(com.game.battle.Npc npc, String effectName) {
		byte target;

		target = 0;
		String name = effectName;
		// A null effect name falls back to a fixed default effect.
		if (effectName == null) {
			name = "sji2";
		}

		com.game.effect.Skill effect = new com.game.effect.Skill(npc, name, target);
		if (effect.isLoaded()) {
			// A random action is chosen from the effect's actions, and priority is set to the
			// effect's total duration.
			int sequence = randomBetween(0, effect.getActionCount());
			effect.setSequenceWhen(sequence);
			effect.priority = effect.getTotalDuration();
			registerObject(effect);
		}
	}

	/**
	 * 注册已加载的对象
	 * 
	 * @param obj
	 */

	public static void registerObject(Sprite obj) {
		boolean loaded = obj.isLoaded();
		if (loaded) {
			// Objects that fail to load are dropped here, so they are never drawn or found by id.
			ObjectRegistry.add(obj);
		}
	}

	/**
	 * 根据脚本指令加载NPC
	 * 
	 * @param session
	 */

	public static void loadObject(SceneContext session) {
		Command cmd;
		Npc npc;
		String configName = null;
		int[] posArray;

		cmd = session.current();

		String[] names = cmd.getFields(0);

		int[] levelRange = worldMap.getMapSize();
		int level = randomBetween(levelRange[0], levelRange[1]);

		npc = new com.game.battle.Npc(names[0], level);

		// Field 0 lists the script name and an optional definition name. Field 1 gives the
		// position pair, field 2 the pose pair and field 3 the flag.
		npc.flag = cmd.getIntOr(3, 0);

		// Only an exact count of two names uses the second one as the definition. Any other count
		// uses the first.
		if (names.length == 2) {
			configName = names[1];
			npc.loadDefinition(configName);
		} else {
			configName = names[0];
			npc.loadDefinition(configName);
		}

		int[] position = cmd.getIntsCount(1, 2);
		npc.setPositionArray(position);

		posArray = cmd.getIntsCount(2, 2);
		boolean b = npc.isLoaded();
		if (b) {
			// The pose is applied only to a loaded NPC. An unloaded one is then refused by
			// registerObject as well.
			npc.setPoseArray(posArray);
		}
		registerObject(npc);
	}

	/**
	 * 读取当前角色的路径点，并暂停脚本
	 * 
	 * @param cmd
	 */

	public static void loadActorPath(Command cmd) {
		int id = cmd.getIntOr(0, 0);
		// The found NPC only becomes currentActor. The path points themselves are added to the
		// hero.
		currentActor = findNpc(id);
		int dataSize = cmd.size();
		game.delay = 11;
		// Each field after the first supplies six ints as one point, so a command with 4 fields
		// adds 3 points.
		for (int i = 0; i < dataSize - 1; i++) {
			int[] point = cmd.getIntsCount(i + 1, 6);
			game.addPath(point);
		}
		session.pause();
		// The session stays paused in state 5 until tickScene closes it.
		sceneState = 5;
	}

	/**
	 * 根据脚本创建效果
	 * 
	 * @param session
	 * @param mode
	 */
	public static void spawnSkill(ScriptEngine session, int mode) {
		com.game.effect.Skill skill;
		skill = new com.game.effect.Skill(session, mode);
		registerObject(skill);
	}

	/**
	 * 通过ID查找场景对象
	 * 
	 * @param id
	 * @return
	 */

	public static com.game.battle.Npc findNpc(int id) {
		int type = 1;
		Sprite found = ObjectRegistry.findByType(id, type);
		return (Npc) found;
	}

	/**
	 * 当前角色为主角时计数，条件满足后结束场景
	 */

	public static void tickScene() {
		// Counting happens only while the hero is currentActor, which means the id given to
		// loadActorPath must have found the hero.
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
		// After the caches and registry are cleared, only the hero is registered again.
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
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < objList.size(); j++) {
				Sprite obj = (Sprite) objList.elementAt(j);

				// Objects with spriteId 100 keep running. Any other active object is stopped.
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
