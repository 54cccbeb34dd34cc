package com.game.sprite;

/**
 * Thin wrapper giving indexed access to ScriptEngine state.
 */
public final class StateAccessor {

                            ScriptEngine state;

                            public StateAccessor(ScriptEngine stateEngine) {
                                                        this.state = stateEngine;
                            }

                            public final int getValue(int i) {
                                                        return this.state.getSlotValue(i);
                            }

                            public final int getCounter(int i) {
                                                        return this.state.getSlotOffset(i);
                            }

                            public final void setCounter(int i) {
                                                        this.state.markSlot(i);
                            }

}
