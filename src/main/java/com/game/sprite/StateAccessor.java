/*
 * Forwards slot queries and marks to a ScriptEngine by index, holding no state beyond the engine
 * reference.
 */
package com.game.sprite;

public final class StateAccessor {

                            /**
                             * Package-visible, so other classes in this package can reach the
                             * engine directly.
                             */
                            ScriptEngine engine;

                            public StateAccessor(ScriptEngine engine) {
                                                        this.engine = engine;
                            }

                            public final int getValue(int i) {
                                                        return this.engine.getSlotValue(i);
                            }

                            public final int getCounter(int i) {
                                                        return this.engine.getSlotOffset(i);
                            }

                            public final void setCounter(int i) {
                                                        this.engine.markSlot(i);
                            }

}
