/*
 * Screen contract: key and pointer input, drawing, ordering index, leaving, owning script session.
 */
package com.game.sprite;

public interface Screen {
  void onKey(int keyCode);

  void onPointer(int x, int y);

  void draw(javax.microedition.graphics.Graphics graphics);

  int getIndex();

  void onKeyRelease(int keyCode);

  void onLeave();

  ScriptEngine getSession();
}
