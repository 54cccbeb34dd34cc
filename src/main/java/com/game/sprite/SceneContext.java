/*
 * Script runner contract: named integer variables, line cursor control, current command, frame
 * waits, pausing, closing, idle state.
 */
package com.game.sprite;

public interface SceneContext {
  int get(String name);

  void step();

  void select(int index);

  void put(String name, int value);

  int getLineIndex();

  void jumpTo(int line);

  Command current();

  void setWait(int frames);

  void retryLine();

  void close();

  void pause();

  void rewind();

  boolean isIdle();
}
