/*
 * Mutable integer 2D point with copy, offset and absolute per-axis distance helpers used alongside
 * Rect.
 */
package com.game.sprite;

public final class Point {
                            public int x;
                            public int y;

                            public Point() {
                            }

                            /**
                             * Absolute horizontal gap, never negative; both points are only read.
                             */
                            public final int distanceX(Point other) {
                                                        return Math.abs(this.x - other.x);
                            }

                            /**
                             * Returns a new point, so later changes to either one do not affect
                             * the other.
                             */
                            public final Point copy() {
                                                        return new Point(this.x, this.y);
                            }

                            /**
                             * Moves this point in place, unlike offset, which returns a new point
                             * and leaves this one unchanged.
                             */
                            public final void translate(int dx, int dy) {
                                                        this.x += dx;
                                                        this.y += dy;
                            }

                            public final int distanceY(Point other) {
                                                        return Math.abs(this.y - other.y);
                            }

                            public final Point offset(int dx, int dy) {
                                                        return new Point(this.x + dx, this.y + dy);
                            }

                            public Point(int x, int y) {
                                                        this.x = x;
                                                        this.y = y;
                            }

                            public final void setPosition(int px, int py) {
                                                        this.x = px;
                                                        this.y = py;
                            }

                            @Override
                            public final Object clone() {
                                                        // Delegates to copy, so the clone is a fresh Point
                                                        // with the same coordinates.
                                                        return copy();
                            }

                            @Override
                            public final String toString() {
                                                        return new StringBuffer(String.valueOf(getClass().getName())).append("[x=").append(this.x).append(",y=").append(this.y).append("]").toString();
                            }

}
