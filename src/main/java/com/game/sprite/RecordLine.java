/*
 * Wraps one comma-separated text record and reads fields from it by index, using Command's
 * quote-aware splitter for commas and '|' for sub-lists.
 */
package com.game.sprite;

public final class RecordLine {

                            private String line;

                            public RecordLine(String line) {
                                                        this.line = line;
                            }

                            /**
                             * Splits again on every call; nothing is cached.
                             */
                            private String[] splitLine() {
                                                        return Command.splitFieldsDefault(this.line, ',', "");
                            }

                            public final int getCount() {
                                                        // Field 3 as an integer, or -1 when it is missing,
                                                        // empty or not a number.
                                                        return Command.parseIntOrNeg(getFieldAt(3));
                            }

                            public final String getFieldAt(int index) {
                                                        // Indexes past the last field give an empty string,
                                                        // so short records are accepted.
                                                        return index < splitLine().length ? splitLine()[index] : "";
                            }

                            public final String[] getSubFields(int fieldIndex) {
                                                        // An empty field gives a one-element array holding
                                                        // an empty string.
                                                        return Command.splitFieldsDefault(getFieldAt(fieldIndex), '|', "");
                            }

}
