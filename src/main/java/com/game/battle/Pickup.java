/*
 * Creates a collectible item or coin sprite, places it and lets the hero pick it up. Every
 * constructor ends in setup, which chooses item or coin mode, puts a lifetime counter of 400 into
 * priority, starts a short bounce and registers the sprite. draw plays the bounce, pulls coins
 * towards the hero, counts the lifetime down and blinks the sprite before it is removed.
 * canCollide performs the pickup for the hero: coins add to score, items go into the bag when
 * there is room, and a full bag restarts the bounce.
 */
package com.game.battle;

import com.app.codec.CompressedConfig;
import com.game.core.GameScreen;
import com.app.game.Item;
import com.game.sprite.Command;
import com.game.sprite.ObjectRegistry;
import com.game.sprite.Point;
import com.game.sprite.Sprite;
import javax.microedition.graphics.Graphics;

public final class Pickup extends Sprite {

    /**
     * 是否金币
     */
    private boolean isCoin = false;
    int coins;
    int itemId;

    /**
     * 移动情况
     */
    public boolean moving;


    public Pickup(int itemId, int x, int y) {
        setPosition(x, y);
        setup(itemId, 0);
    }


    /**
     * Flag 0 drops a random item listed for the actor's spawnLevel within 10 pixels of it, and
     * nothing is set up when that list is null or empty; any other flag drops count coins one icon
     * width to the left or right of the actor.
     */
    public Pickup(Npc actor, int flag, int count) {
        this.flag = flag;
        int level = actor.spawnLevel;
        if (this.flag == 0) {
            new Item();
            int[] itemIds = Item.listIdsByLevel(level);
            if (itemIds != null && itemIds.length > 0) {
                int index = randomBetween(0, itemIds.length);
                Point pos = actor.position;
                int x = randomBetween(pos.x - 10, pos.x + 10);
                int y = randomBetween(pos.y - 10, pos.y + 10);
                Point offset = new Point(x, y);
                setPoint(offset);
                setup(itemIds[index], 0);
            }
        } else {
            Point coinOffset = actor.position.copy();
            int delta = GameScreen.icons[0].getWidth();
            if ((randomBetween(0, 3) > 1)) {
                coinOffset = coinOffset.offset(delta, 0);
            } else {
                coinOffset = coinOffset.offset(-delta, 0);
            }
            setPoint(coinOffset);
            setup(count, 1);
        }
    }

    /**
     * Argument 0 is the item id or coin amount depending on mode, and argument 1 gives the x, y
     * pair.
     */
    public Pickup(Command command, int mode) {
        int value = command.getIntOr(0, 0);
        setup(value, mode);
        setPositionArray(command.getIntsCount(1, 2));
    }

    /**
     * Drops one random item from Item.defaultSlots within 10 pixels of source.
     */
    public Pickup(Npc source) {
        new Item();
        int[] itemIds = Item.defaultSlots();
        Point pos = source.position;
        int xMin = pos.x - 10;
        int xMax = pos.x + 10;
        int x = randomBetween(xMin, xMax);
        int yMin = pos.y - 10;
        int yMax = pos.y + 10;
        int y = randomBetween(yMin, yMax);
        Point offset = new Point(x, y);
        setPoint(offset);
        int index = randomBetween(0, itemIds.length);
        int itemId = itemIds[index];
        setup(itemId, 0);
    }

    private final int[] offset = {1, -30};
    public int[] phases = new int[]{2, 2};
    public int tick = 0;

    /**
     * Mode 0 makes an item and mode 1 a coin, for which the itemId argument is stored as the coin
     * amount; the sprite is registered only when isLoaded reports true.
     */
    private void setup(int itemId, int mode) {
        visible2 = true;
        switch (mode) {
            case 0:
                setTitle("物品");
                break;
            case 1:
                setTitle("金钱");
                isCoin = true;
                break;
        }
        setOffset(offset);
        boundsCheck = true;
        moving = true;
        tick = 0;
        setSheet("good1");
        if (isCoin) {
            setImage(GameScreen.icons[47]);
            coins = itemId;
        } else {
            this.itemId = itemId;
            setImage(Item.getIconById(itemId));
        }
        // priority serves as the lifetime: draw lowers it once per frame while ready, and the
        // pickup is removed after it blinks.
        priority = 400;
        eventMode = 4;
        this.mode = 1;
        prefix = new Item(this.itemId).getTitle();
        if (isLoaded()) {
            ObjectRegistry.add(this);
        }
    }


    @Override
    public final boolean canCollide(Sprite sprite) {
        // Other sprites, and a pickup still bouncing, pass without being collected.
        if (sprite != game) {
            return true;
        }
        if (moving) {
            return true;
        }
        if (isCoin) {
            int color = 0xffff00;
            if (CompressedConfig.appVersion.charAt(1) == '3') {
                color = 255;
            }
            GameScreen.addFloatingText("得到金币:" + coins, color);
            game.score += coins;
            stop();
            return true;
        }

        Item item = new Item(itemId);

        item.randomizeProfession();
        // A full bag keeps the pickup and restarts its bounce, so it cannot be collected again
        // until the bounce ends.
        if (GameScreen.inventory.canFit(item, 1)) {
            GameScreen.inventory.addToBag(item);
            String title = CompressedConfig.appVersion;
            int color = 255;
            if (title.charAt(1) == '4' || title.indexOf("1.") >= 0) {
                color = 0x00ff00;
            }
            GameScreen.addFloatingText("得到:" + item.getTitle(), color);
            stop();
        } else {
            GameScreen.addFloatingText("包裹已满", 0xff0000);
            setSequenceWhen(0);
            moving = true;
            tick = 0;
        }
        return true;

    }

    @Override
    public final void draw(Graphics g) {
        if (moving) {
            // With phases {2, 2}, ticks 0 to 2 move by offsetX and offsetY, ticks 3 to 5 move back
            // up by offsetY, and after tick 5 the bounce stops with no net vertical shift.
            if (tick > phases[0]) {
                moveBy(0, -offsetY);
            } else {
                moveBy(offsetX, offsetY);
            }
            int step = phases[0] + phases[1];
            if (tick > step) {
                mode = 0;
                moving = false;
            }
            tick++;
        } else {
            if (isCoin) {
                // coins drift towards the hero once it comes close
                Point position = this.position;
                Point heroPos = game.position;
                int distanceX = position.distanceX(heroPos);
                int distanceY = position.distanceY(heroPos);
                // distanceX and distanceY are measured before this frame's moves; inside 100 on
                // both axes the coin steps 2 pixels on each axis and snaps once within 5, and
                // within 10 on both axes it is collected.
                if (distanceX < 100 && distanceY < 100) {
                    if (position.x < heroPos.x) {
                        moveBy(2, 0);
                    } else if (position.x > heroPos.x) {
                        moveBy(-2, 0);
                    }
                    if (position.y < heroPos.y + 5) {
                        moveBy(0, 2);
                    } else if (position.y > heroPos.y) {
                        moveBy(0, -2);
                    }
                    if (Math.abs(position.y - heroPos.y) < 5) {
                        position.y = heroPos.y;
                    }
                    if (Math.abs(position.x - heroPos.x) < 5) {
                        position.x = heroPos.x;
                    }
                    if (distanceX < 10 && distanceY < 10) {
                        canCollide(game);
                    }
                }
            }

        }
        if (!moving) {
            g.setColor(0);
            Point ground = getWorldPosition();
            g.fillShadow(ground.x - 10, ground.y - 10 + 6);
        }
        if (getSequenceIndex() == 0 && isAtEnd()) {
            setSequenceWhen(1);
        }
        // Blinking starts when the lifetime reaches 5, and removal needs both priority at 0 and
        // blinking on.
        if (priority == 5) {
            setBlink(5, 3);
        }
        if (ready) {
            priority--;
        }
        if (priority <= 0 && isBlinking()) {
            stop();
        }
        updateFrame(g, position.copy());
    }
}
