package com.game.sprite;

public interface GameHost
{
    void enter(ScriptEngine session, int i);

    void tick();

    ResourceArchive getResources();

    Sprite getSound();
}
