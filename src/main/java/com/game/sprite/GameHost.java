package com.game.sprite;

public interface GameHost
{
    void enter(ScriptEngine session, int i);

    void tick();

    void clearScene();

    ResourceArchive getResources();

    Sprite getSound();
}
