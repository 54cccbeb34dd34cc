package com.game.sprite;

public interface SceneContext {
  int indexOf(String name);

  void clear();

  void select(int index);

  void put(String name, int num);

  int count();

  void remove(int index);

  Command current();

  void setMode(int mode);

  void open();

  void close();

  void pause();

  void resume();

  boolean isActive();
}
