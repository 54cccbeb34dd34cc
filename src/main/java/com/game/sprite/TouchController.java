/*
 * Turns touches on an on-screen pad into key codes for the listener screen, and draws the pad to
 * match. onPointer stores the pad sprite's hit code in gesture, and whether the button sprite
 * reported code 8 in buttonHeld. draw reads both fields to pick sprite frames, so input handling
 * and drawing share them, and onRelease and setVisible put them back to idle.
 */
package com.game.sprite;

import javax.microedition.graphics.Graphics;

/**
 * On-screen touch pad drawn as two sprites; the pad sprite shows the chosen direction and the
 * button sprite shows whether the centre button is held.
 */
public final class TouchController
  extends BaseScreen
{
  private boolean buttonHeld;
  /**
   * Last pad hit code, -1 while nothing is touched. draw shows 0 to 7 as they are and codes above
   * 10 shifted down by 7 (11 becomes 4, 14 becomes 7); anything else gets the idle pose.
   */
  private int gesture = -1;
  Screen listener;
  private Sprite padSprite;
  private Sprite buttonSprite;
  
  public TouchController(Screen screen)
  {
    this.listener = screen;
    this.padSprite = new Sprite("touch");
    this.buttonSprite = new Sprite("touch");
    this.buttonSprite.setPose(2);
    // Both sprites must exist before this call, since the override below resets their frames.
    setVisible(false);
  }
  
  @Override
  public final void draw(Graphics g)
  {
    // The pad is drawn 5 pixels right of centre, before this frame's pose is chosen below.
    this.padSprite.updateFrame(g, this.screenWidth / 2 + 5, this.screenHeight / 2);
    if ((this.gesture >= 0) && (this.gesture < 8)) {
      this.padSprite.setPoseAndSequence(1, this.gesture);
    } else if (this.gesture > 10) {
      this.padSprite.setPoseAndSequence(1, this.gesture - 7);
    } else {
      this.padSprite.setPoseAndSequence(0, 0);
    }
    if (this.buttonHeld) {
      this.buttonSprite.setSequenceWhen(1);
    } else {
      this.buttonSprite.setSequenceWhen(0);
    }
    this.buttonSprite.updateFrame(g, this.screenWidth / 2, this.screenHeight / 2);
  }
  
  public final void drawBadge(Graphics g)
  {
    this.padSprite.drawFrame(g, 14, this.screenWidth / 2, this.screenHeight / 2);
  }
  
  public final int getTouchState()
  {
    return this.padSprite.hitTest(this.pointer.x, this.pointer.y, 0);
  }
  
  @Override
  public final void onKey(int keyCode)
  {
    if (this.listener != null) {
      this.listener.onKey(keyCode);
    }
  }
  
  @Override
  public final void onPointer(int x, int y)
  {
    this.gesture = this.padSprite.hitTest(x, y, 0);
    // Hit code 8 on the button sprite is the centre button, sent as key 5; anything else releases
    // key 5.
    if (this.buttonSprite.hitTest(x, y, 0) == 8)
    {
      this.buttonHeld = true;
      this.listener.onKey(5);
    }
    else
    {
      this.listener.onKeyRelease(5);
      this.buttonHeld = false;
      if (this.game != null) {
        this.game.onKeyRelease(5);
      }
    }
    // A negative pad code means the touch missed the pad, so keys the game holds are dropped.
    if ((this.gesture < 0) && (this.game != null)) {
      this.game.clearKeys();
    }
    // 单方向或斜方向（两个方向键组合）
    switch (this.gesture)
    {
    // Key codes follow GameView's map (1 up, 2 down, 3 left, 4 right), so 11 to 14 send left+up,
    // right+up, down+left and down+right, and codes 4 to 10 send no direction key.
    case 0: 
      onKey(1);
      break;
    case 1: 
      onKey(2);
      break;
    case 2: 
      onKey(3);
      break;
    case 3: 
      onKey(4);
      break;
    case 11: 
      onKey(3);
      onKey(1);
      break;
    case 12: 
      onKey(4);
      onKey(1);
      break;
    case 13: 
      onKey(2);
      onKey(3);
      break;
    case 14: 
      onKey(2);
      onKey(4);
      break;
    default: 
      break;
    }
  }
  
  @Override
  public final void onRelease(int x, int y)
  {
    // Release clears the direction and releases key 5 on both the game and the listener, whether
    // or not the button was held.
    this.gesture = -1;
    if (this.game != null)
    {
      this.game.clearKeys();
      this.game.onKeyRelease(5);
    }
    this.listener.onKeyRelease(5);
    this.buttonHeld = false;
  }
  
  @Override
  public final void setVisible(boolean visible)
  {
    super.setVisible(visible);
    this.padSprite.setPoseAndSequence(0, 0);
    this.buttonSprite.setSequenceWhen(0);
  }
}
