/*
 * Axis-aligned integer rectangle with public fields, read from a stream as four shorts, drawn as
 * an outline, moved, and tested for point containment and overlap with another rectangle.
 */
package com.game.sprite;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.graphics.Graphics;

public final class Rect {
                            public int x;
                            public int y;
                            public int width;
                            public int height;

                            public Rect() {
                            }

                            public final Rect copy() {
                                                        return new Rect(this.x, this.y, this.width, this.height);
                            }

                            /**
                             * Reads four big-endian signed 16-bit values in the order x, y, width,
                             * height. On an IOException the message is printed and the fields read
                             * before the failure keep their new values.
                             */
                            public final void readFrom(DataInputStream dataInputStream) {
                                                        try {
                                                                                    this.x = dataInputStream.readShort();
                                                                                    this.y = dataInputStream.readShort();
                                                                                    this.width = dataInputStream.readShort();
                                                                                    this.height = dataInputStream.readShort();
                                                        } catch (IOException e) {
                                                                                    System.out.println("矩形读取error");
                                                        }
                            }

                            /**
                             * The outline and optional label are drawn offset by (dx, dy); a null
                             * label skips the text.
                             */
                            public final void draw(Graphics graphics, int dx, int dy, int color, String label) {
                                                        graphics.setColor(color);
                                                        graphics.strokeRect(this.x + dx, this.y + dy, this.width, this.height);
                                                        if (label != null) {
                                                                                    graphics.drawString(label, this.x + dx, this.y + dy, 0);
                                                        }
                            }

                            /**
                             * Uses the point as the drawing offset, not as the rectangle's
                             * position.
                             */
                            public final void drawAt(Graphics graphics, Point point, int color, String label) {
                                                        draw(graphics, point.x, point.y, color, label);
                            }

                            /**
                             * Strict on every side, so points on any edge are outside: for
                             * Rect(0,0,10,10), (5,5) is inside but (0,5) and (10,5) are not.
                             */
                            public final boolean contains(int x, int y) {
                                                        return x > this.x && x < this.x + this.width && y > this.y && y < this.y + this.height;
                            }

                            public final boolean containsPoint(Point pt) {
                                                        return contains(pt.x, pt.y);
                            }

                            /** 两个矩形宽高都为正且有重叠时返回 true。 */
                            public final boolean overlaps(Rect other) {
                                                        boolean result = false;
                                                        int w = this.width;
                                                        int h = this.height;
                                                        int otherW = other.width;
                                                        int otherH = other.height;
                                                        // Any zero or negative size on either rectangle
                                                        // makes the result false.
                                                        if (otherW > 0 && otherH > 0 && w > 0 && h > 0) {
                                                                                    int left = this.x;
                                                                                    int top = this.y;
                                                                                    int otherLeft = other.x;
                                                                                    int otherTop = other.y;
                                                                                    int otherRight = otherW + otherLeft;
                                                                                    int otherBottom = otherH + otherTop;
                                                                                    int right = w + left;
                                                                                    int bottom = h + top;
                                                                                    // Edges that only touch do not count:
                                                                                    // Rect(0,0,10,10) and Rect(10,0,5,5) give right 10,
                                                                                    // which is not greater than otherLeft 10, so false.
                                                                                    // The right < left style tests are true only when
                                                                                    // adding a positive size overflowed int, and then
                                                                                    // the edge counts as reaching past the other
                                                                                    // rectangle.
                                                                                    if ((otherRight < otherLeft || otherRight > left) && ((otherBottom < otherTop || otherBottom > top) && ((right < left || right > otherLeft) && (bottom < top || bottom > otherTop)))) {
                                                                                                                result = true;
                                                                                    }
                                                        }
                                                        return result;
                            }

                            /**
                             * Shifts the position only; width and height are unchanged.
                             */
                            public final void moveBy(Point delta) {
                                                        int dx = delta.x;
                                                        int dy = delta.y;
                                                        this.x += dx;
                                                        this.y += dy;
                            }

                            public Rect(int x, int y, int width, int height) {
                                                        this.x = x;
                                                        this.y = y;
                                                        this.width = width;
                                                        this.height = height;
                            }

                            /** 点 (px, py) 落在矩形内（含左上边，不含右下边）时返回 true。 */
                            final boolean fitsWithin(int px, int py) {
                                                        boolean result = false;
                                                        int w = this.width;
                                                        int h = this.height;
                                                        // OR-ing the two sizes is negative only if either
                                                        // sign bit is set, so this is the test that neither
                                                        // size is negative. A zero size passes here but then
                                                        // fails the strict right > px test, so an empty
                                                        // rectangle never fits a point.
                                                        if ((w | h) >= 0) {
                                                                                    int left = this.x;
                                                                                    int top = this.y;
                                                                                    if (px >= left && py >= top) {
                                                                                                                int right = w + left;
                                                                                                                int bottom = h + top;
                                                                                                                // For Rect(0,0,10,10), (0,0) fits and (9,9) fits,
                                                                                                                // but (10,5) does not because right 10 is not
                                                                                                                // greater than 10.
                                                                                                                if ((right < left || right > px) && (bottom < top || bottom > py)) {
                                                                                                                                            result = true;
                                                                                                                }
                                                                                    }
                                                        }
                                                        return result;
                            }

                            public final void setPosition(int x, int y) {
                                                        this.x = x;
                                                        this.y = y;
                            }

                            @Override
                            public final Object clone() {
                                                        return copy();
                            }

                            /**
                             * Only the size changes; the top-left corner stays put.
                             */
                            public final void setSize(int width, int height) {
                                                        this.width = width;
                                                        this.height = height;
                            }

                            @Override
                            public final String toString() {
                                                        return new StringBuffer(String.valueOf(getClass().getName())).append("[x=").append(this.x).append(",y=").append(this.y).append(",width=").append(this.width).append(",height=").append(this.height).append("]").toString();
                            }

}
