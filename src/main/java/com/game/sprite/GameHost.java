/*
 * Host contract: script commands, frame tick, scene reset, resources, hero sprite.
 */
package com.game.sprite;

public interface GameHost
{
    void handleCommand(ScriptEngine session, int command);

    void tick();

    void clearScene();

    ResourceArchive getResources();

    Sprite getHero();
}
