package com.game.sprite;

public interface GameHost
{
    void enter(ScriptEngine session, int command);

    void tick();

    void clearScene();

    ResourceArchive getResources();

    Sprite getHero();
}
