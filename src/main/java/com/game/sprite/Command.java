/*
 * Holds one comma-separated script line split into fields, and answers typed queries on those
 * fields: text, integer lists, string lists, flags and a true/false condition. A text field that
 * starts with a letter is looked up through the ScriptEngine, and any other field is used as
 * written. Integer fields may be literals, variable names or a single "name operator value"
 * expression worked out against engine values. Within one field, '|' separates list items and
 * any-of conditions, and '&' separates all-of conditions. The static splitting helpers are shared
 * with RecordLine.
 */
package com.game.sprite;

import java.util.Vector;

public final class Command {

                            /**
                             * The unsplit line, kept so clone can re-parse it and toString can
                             * show it.
                             */
                            private String text;
                            /**
                             * Fields split on commas that are not inside double quotes; the quote
                             * characters stay in the field text. Null when the one-argument
                             * constructor was used.
                             */
                            private String[] args;
                            private ScriptEngine engine;

                            /**
                             * Splits the line once here; every field accessor reads this array and
                             * does not parse the text again.
                             */
                            public Command(ScriptEngine engine, String str) {
                                                        this.text = str;
                                                        this.args = splitFields(this.text, ',');
                                                        this.engine = engine;
                            }

                            /** 解析整数；空串返回 value，非数字时按 "变量运算符值" 或变量名求值。 */
                            private int evalInt(String str, int value) {

                                                        // Index into the operator list below of the operator
                                                        // that was found, used to build the code passed to
                                                        // applyOp.
                                                        int opIndex = -1;
                                                        try {
                                                                                    // An empty string keeps the caller's default, so a
                                                                                    // blank field yields the fallback and not an error.
                                                                                    if (!str.equals("")) {
                                                                                                                value = Integer.parseInt(str);
                                                                                    }
                                                                                    return value;
                                                        } catch (Exception e) {

                                                                                    // Operators are tried in this list order, not by
                                                                                    // position in the string: for "a-b+c" the '+' is
                                                                                    // found first and "a-b" becomes the left name as a
                                                                                    // whole.
                                                                                    char[] operators = {'+', '-', '*', '/', '%'};
                                                                                    int opPos = 0;
                                                                                    int k = 0;
                                                                                    while (true) {
                                                                                                                if (k >= operators.length) {
                                                                                                                                            break;
                                                                                                                }
                                                                                                                opPos = str.indexOf(operators[k]);
                                                                                                                if (opPos >= 0) {
                                                                                                                                            opIndex = k;
                                                                                                                                            break;
                                                                                                                }
                                                                                                                k++;
                                                                                    }
                                                                                    if (opPos >= 0) {
                                                                                                                // Packs the position into the tens and the operator
                                                                                                                // index into the units. For "hp-3" no '+' is
                                                                                                                // present, '-' is at index 2 with opIndex 1, so the
                                                                                                                // code is 1 + 2*10 = 21 and applyOp subtracts 3 from
                                                                                                                // the value of "hp".
                                                                                                                value = applyOp(opIndex + (opPos * 10), str);
                                                                                    } else {
                                                                                                                // No operator at all, so the whole string is one
                                                                                                                // literal or variable name.
                                                                                                                value = evalToken(str);
                                                                                    }
                                                                                    return value;
                                                        }
                            }

                            /**
                             * Splits with the same quote-aware rules as splitFieldsDefault; only
                             * the ',' separator honours quotes.
                             */
                            static String[] splitFields(String str, char c) {
                                                        return splitFieldsDefault(str, c, "");
                            }

                            static String[] splitFieldsDefault(String source, char separator, String fill) {
                                                        Vector vector = new Vector();
                                                        // Appending one separator closes the last field, so
                                                        // "a,b" gives "a" and "b", and an empty source gives
                                                        // one empty field.
                                                        String joined = source + separator;
                                                        int quoteCount = 0;
                                                        int start = 0;
                                                        for (int pos = 0; pos < joined.length(); pos++) {
                                                                                    // For ',' every character is looked at, so quotes are seen.
                                                                                    pos = separator == ',' ? pos : joined.indexOf(separator, pos);
                                                                                    // The first quote of a pair only raises the count;
                                                                                    // the closing quote resets it to zero, so separators
                                                                                    // between the two quotes are not treated as splits.
                                                                                    // For a,"b,c",d the fields are a, "b,c" and d, with
                                                                                    // the quotes kept.
                                                                                    if (joined.charAt(pos) == '\"' && separator == ',') {
                                                                                                                if (++quoteCount == 1) {
                                                                                                                                            continue;
                                                                                                                }
                                                                                                                quoteCount = 0;
                                                                                    }
                                                                                    // A field ends only at a separator outside quotes;
                                                                                    // its text runs from just after the previous
                                                                                    // separator up to this one.
                                                                                    if (joined.charAt(pos) == separator && quoteCount == 0) {
                                                                                                                vector.addElement(joined.substring(start, pos));
                                                                                                                if (joined.charAt(pos) == separator) {
                                                                                                                                            start = pos + 1;
                                                                                                                } else {
                                                                                                                                            start = pos;
                                                                                                                }
                                                                                    }
                                                        }
                                                        // The array has exactly as many entries as fields
                                                        // found, so each slot comes from the vector.
                                                        String[] fields = new String[vector.size()];
                                                        for (int k = 0; k < fields.length; k++) {
                                                                                    if (k < fields.length) {
                                                                                                                fields[k] = (String) vector.elementAt(k);
                                                                                    } else {
                                                                                                                fields[k] = fill;
                                                                                    }
                                                        }
                                                        return fields;
                            }

                            /**
                             * Returns -1 both for an empty string and for text that
                             * Integer.parseInt rejects, so callers cannot tell those apart from a
                             * stored -1.
                             */
                            static int parseIntOrNeg(String str) {
                                                        int value = -1;
                                                        if (!str.equals("") && str != null) {
                                                                                    try {
                                                                                                                value = Integer.parseInt(str);
                                                                                    } catch (Exception e) {
                                                                                    }
                                                        }
                                                        return value;
                            }

                            /**
                             * Leaves text and args null, so getField, size, clone and the other
                             * accessors that read args need the parsing constructor.
                             */
                            public Command(ScriptEngine engine) {
                                                        this.engine = engine;
                            }

                            /**
                             * Returns fallback when the field is missing, empty, or the lookup
                             * throws.
                             */
                            private String lookupText(int index, String fallback) {
                                                        String result = fallback;
                                                        try {
                                                                                    String field = getField(index);
                                                                                    if (!field.equals("")) {
                                                                                                                char first = field.charAt(0);
                                                                                                                // A leading ASCII or other cased letter marks a
                                                                                                                // variable name resolved through the engine; digits,
                                                                                                                // quotes and signs are returned literally, so "12"
                                                                                                                // stays "12" while "name" becomes the engine's
                                                                                                                // string for name.
                                                                                                                if (Character.isLowerCase(first) || Character.isUpperCase(first)) {
                                                                                                                                            result = this.engine.getStringValue(field);
                                                                                                                } else {
                                                                                                                                            result = field;
                                                                                                                }
                                                                                    }
                                                        } catch (Exception e) {
                                                        }
                                                        return result;
                            }

                            /** op：0 小于，1 等于，2 大于，3 不等于。 */
                            private static boolean compareOp(int left, int right, int op) {
                                                        // Any op outside 0 to 3 returns false. For example
                                                        // compareOp(3, 5, 0) is true and compareOp(3, 5, 2)
                                                        // is false.
                                                        boolean result = true;
                                                        switch (op) {
                                                                                    case 0:
                                                                                                                if (left >= right) {
                                                                                                                                            result = false;
                                                                                                                }
                                                                                                                return result;
                                                                                    case 1:
                                                                                                                if (left != right) {
                                                                                                                                            result = false;
                                                                                                                }
                                                                                                                return result;
                                                                                    case 2:
                                                                                                                if (left <= right) {
                                                                                                                                            result = false;
                                                                                                                }
                                                                                                                return result;
                                                                                    case 3:
                                                                                                                if (left == right) {
                                                                                                                                            result = false;
                                                                                                                }
                                                                                                                return result;
                                                                                    default:
                                                                                                                return false;
                                                        }
                            }

                            /**
                             * Evaluates a single comparison such as "hp<10" by splitting on one
                             * operator character and comparing the two integer sides.
                             */
                            private boolean evalCondition(String condExpr) {
                                                        boolean result = false;
                                                        try {
                                                                                    String[] condTokens = {"<", "=", ">", "!"};
                                                                                    int condOpIndex = 0;
                                                                                    int condOpPos = 0;
                                                                                    // The first token in the order <, =, >, ! that
                                                                                    // occurs anywhere is used, and the split is on that
                                                                                    // single character, so the two sides are the text
                                                                                    // before and after it.
                                                                                    for (int i = 0; i < condTokens.length; i++) {
                                                                                                                condOpPos = condExpr.indexOf(condTokens[i]);
                                                                                                                if (condOpPos >= 0) {
                                                                                                                                            condOpIndex = i;
                                                                                                                                            break;
                                                                                                                }
                                                                                    }
                                                                                    // Each side goes through evalInt with -1 as the
                                                                                    // default, so an empty side counts as -1 and a side
                                                                                    // like "x+2" is evaluated as an expression. When no
                                                                                    // token is found condOpPos is -1, the substring call
                                                                                    // throws and the catch returns false.
                                                                                    int leftOperand = evalInt(condExpr.substring(0, condOpPos), -1);
                                                                                    int rightOperand = evalInt(condExpr.substring(condOpPos + 1), -1);
                                                                                    if (condOpPos < 0) {
                                                                                                                return false;
                                                                                    }
                                                                                    return compareOp(leftOperand, rightOperand, condOpIndex);
                                                        } catch (Exception condEx) {
                                                                                    condEx.printStackTrace();
                                                                                    return result;
                                                        }
                            }

                            /**
                             * Reads an integer variable from the engine, passing 0 as the second
                             * argument.
                             */
                            private int resolveInt(String varName) {
                                                        return this.engine.getValue(varName, 0);
                            }

                            /** code 的十位以上是运算符位置，个位是运算符序号（+ - * / %）。 */
                            final int applyOp(int code, String str) {
                                                        // The left side is always resolved as a variable
                                                        // name, never parsed as a number, while the right
                                                        // side may be a literal or a name via evalToken.
                                                        int result = 0;
                                                        int opPos = code / 10;
                                                        String leftName = str.substring(0, opPos);
                                                        String rightText = str.substring(opPos + 1);
                                                        int leftValue = resolveInt(leftName);
                                                        int rightValue = evalToken(rightText);
                                                        if (opPos >= 0) {
                                                                                    switch (code % 10) {
                                                                                                                case 0:
                                                                                                                                            result = leftValue + rightValue;
                                                                                                                                            break;
                                                                                                                case 1:
                                                                                                                                            result = leftValue - rightValue;
                                                                                                                                            break;
                                                                                                                case 2:
                                                                                                                                            result = leftValue * rightValue;
                                                                                                                                            break;
                                                                                                                case 3:
                                                                                                                                            // A zero right operand for '/' or '%' throws
                                                                                                                                            // ArithmeticException, which evalInt does not catch,
                                                                                                                                            // so it reaches the caller.
                                                                                                                                            result = leftValue / rightValue;
                                                                                                                                            break;
                                                                                                                case 4:
                                                                                                                                            result = leftValue % rightValue;
                                                                                                                                            break;
                                                                                    }
                                                        }
                                                        return result;
                            }

                            /**
                             * A literal integer wins; anything Integer.parseInt rejects is treated
                             * as a variable name.
                             */
                            final int evalToken(String str) {
                                                        try {
                                                                                    return Integer.parseInt(str);
                                                        } catch (Exception e) {
                                                                                    return resolveInt(str);
                                                        }
                            }

                            /**
                             * Empty string when the field is missing or empty.
                             */
                            public final String getText(int i) {
                                                        return lookupText(i, "");
                            }

                            /**
                             * All '|' items of field 0, with empty items read as 0.
                             */
                            public final int[] getInts() {
                                                        return getIntsFilled(0, 0, 0);
                            }

                            /**
                             * Field index with at least count results, missing ones 0.
                             */
                            public final int[] getIntsCount(int index, int count) {
                                                        return getIntsFilled(index, count, 0);
                            }

                            /**
                             * The result length is the larger of count and the number of '|' items
                             * in the field, so count is a minimum, not a limit. With two items and
                             * count 4 the array has 4 entries, the last two equal to fill; with
                             * count 0 it has just the two items.
                             */
                            public final int[] getIntsFilled(int index, int count, int fill) {
                                                        String[] fields = getFields(index);
                                                        if (count < fields.length) {
                                                                                    count = fields.length;
                                                        }
                                                        int[] values = new int[count];
                                                        for (int k = 0; k < values.length; k++) {
                                                                                    if (k < fields.length) {
                                                                                                                // Each item has already passed through
                                                                                                                // engine.getStringValue in getFields before evalInt
                                                                                                                // parses it, and an empty item gives fill.
                                                                                                                values[k] = evalInt(fields[k], fill);
                                                                                    } else {
                                                                                                                values[k] = fill;
                                                                                    }
                                                        }
                                                        return values;
                            }

                            /**
                             * Unlike getText, a missing or empty field 5 yields null.
                             */
                            public final String getLabel() {
                                                        return lookupText(5, null);
                            }

                            /**
                             * Indexes past the end give an empty string, so optional trailing
                             * fields can be omitted from the line.
                             */
                            final String getField(int index) {
                                                        String str;
                                                        if (index >= this.args.length) {
                                                                                    str = "";
                                                        } else {
                                                                                    str = this.args[index];
                                                        }
                                                        return str;
                            }

                            /**
                             * Always returns exactly count strings: extra '|' items are dropped
                             * and missing ones become empty strings.
                             */
                            public final String[] getStrings(int index, int count) {
                                                        String[] result = new String[count];
                                                        String[] parts = splitFieldsDefault(lookupText(index, ""), '|', "");
                                                        for (int k = 0; k < result.length; k++) {
                                                                                    if (k < parts.length) {
                                                                                                                result[k] = this.engine.getStringValue(parts[k]);
                                                                                    } else {
                                                                                                                result[k] = "";
                                                                                    }
                                                        }
                                                        return result;
                            }

                            /**
                             * Keeps fallback both when the field is empty and when evaluation
                             * throws, for example on division by zero.
                             */
                            public final int getIntOr(int index, int fallback) {
                                                        try {
                                                                                    fallback = evalInt(getField(index), fallback);
                                                        } catch (Exception e) {
                                                        }
                                                        return fallback;
                            }

                            /** 按第 2 字段的操作码对第 0 字段的条件求值。 */
                            final boolean check() {
                                                        boolean result = false;
                                                        // Field 2 must be non-empty, because charAt(0) below
                                                        // is not guarded.
                                                        String opCode = lookupText(2, "");
                                                        String field = getField(0);
                                                        // A digit character gives an op of 0 to 9 from its
                                                        // character code minus '0'.
                                                        int op = opCode.charAt(0) - '0';
                                                        switch (op) {
                                                                                    // Any-of: true as soon as one '|' item of field 0
                                                                                    // matches.
                                                                                    case 12:
                                                                                                                String[] anyParts = splitFieldsDefault(field, '|', "");
                                                                                                                result = false;
                                                                                                                for (int k = 0; k < anyParts.length; k++) {
                                                                                                                                            if (matchesQuoted(anyParts[k])) {
                                                                                                                                                                        result = true;
                                                                                                                                                                        break;
                                                                                                                                            }
                                                                                                                }
                                                                                                                break;
                                                                                    // All-of: every '&' item of field 0 must match, and
                                                                                    // the first failure stops the loop.
                                                                                    case 13:
                                                                                                                String[] allParts = splitFieldsDefault(field, '&', "");
                                                                                                                result = true;
                                                                                                                for (int k = 0; k < allParts.length; k++) {
                                                                                                                                            if (!matchesQuoted(allParts[k])) {
                                                                                                                                                                        result = false;
                                                                                                                                                                        break;
                                                                                                                                            }
                                                                                                                }
                                                                                                                break;
                                                                                    // True only when the named variable is exactly zero.
                                                                                    case 14:
                                                                                                                result = resolveInt(field) == 0;
                                                                                                                break;
                                                                                    // True only when the named variable is strictly
                                                                                    // positive.
                                                                                    case 15:
                                                                                                                result = resolveInt(field) > 0;
                                                                                                                break;
                                                                                    default:
                                                                                                                // A quoted value in the field means a string
                                                                                                                // comparison, whatever the digits in op say.
                                                                                                                if (field.indexOf("\"") >= 0) {
                                                                                                                                            result = matchesQuoted(field);
                                                                                                                } else {
                                                                                                                                            // The second character of field 2 gives the split
                                                                                                                                            // position in field 0 as a single digit, so it must
                                                                                                                                            // be 0 to 9 and there must be a character at that
                                                                                                                                            // spot.
                                                                                                                                            int splitPos = opCode.charAt(1) - '0';
                                                                                                                                            // The units of op modulo 4 choose the compareOp kind
                                                                                                                                            // and op / 4 chooses which side uses applyOp. For
                                                                                                                                            // field 2 "12" and field 0 "hp=5", op is 1, so the
                                                                                                                                            // split is at index 2, compare is equal, and the
                                                                                                                                            // result is whether hp equals 5.
                                                                                                                                            int compare = op % 4;
                                                                                                                                            String left = field.substring(0, splitPos);
                                                                                                                                            String right = field.substring(splitPos + 1);
                                                                                                                                            switch (op / 4) {
                                                                                                                                                                        case 0:
                                                                                                                                                                                                    result = compareOp(evalToken(left), evalToken(right), compare);
                                                                                                                                                                                                    break;
                                                                                                                                                                        case 1:
                                                                                                                                                                                                    // Here the third character of field 2 gives the
                                                                                                                                                                                                    // applyOp code directly; being below 10, its
                                                                                                                                                                                                    // position part is 0.
                                                                                                                                                                                                    result = compareOp(applyOp(opCode.charAt(2) - '0', left), evalToken(right), compare);
                                                                                                                                                                                                    break;
                                                                                                                                                                        case 2:
                                                                                                                                                                                                    result = compareOp(evalToken(left), applyOp(opCode.charAt(2) - '0', right), compare);
                                                                                                                                                                                                    break;
                                                                                                                                                                        case 3:
                                                                                                                                                                                                    result = matchesQuoted(field);
                                                                                                                                                                                                    break;
                                                                                                                                                                        default:
                                                                                                                                                                                                    result = false;
                                                                                                                                                                                                    break;
                                                                                                                                            }
                                                                                                                }
                                                                                                                break;
                                                        }
                                                        return result;
                            }

                            /**
                             * The field's text is resolved once by lookupText, split on '|', and
                             * then each item is resolved again through engine.getStringValue. An
                             * empty or missing field still gives one item.
                             */
                            public final String[] getFields(int i) {
                                                        String[] fields = splitFieldsDefault(lookupText(i, ""), '|', "");
                                                        for (int k = 0; k < fields.length; k++) {
                                                                                    fields[k] = this.engine.getStringValue(fields[k]);
                                                        }
                                                        return fields;
                            }

                            @Override
                            public final Object clone() {
                                                        // Builds a new command from the saved text, so the
                                                        // copy gets its own args array but shares the
                                                        // engine.
                                                        return new Command(this.engine, this.text);
                            }

                            /**
                             * Counts comma fields, including empty ones.
                             */
                            public final int size() {
                                                        return this.args.length;
                            }

                            /**
                             * Counts '|' items in field 5, which is at least 1 even when the field
                             * is empty.
                             */
                            public final int getFieldCount() {
                                                        return getFields(5).length;
                            }

                            public final ScriptEngine getOwner() {
                                                        return this.engine;
                            }

                            @Override
                            public final String toString() {
                                                        return new StringBuffer("指令:").append(this.text).toString();
                            }

                            /**
                             * Only the exact text "1" is true; a missing field, "true" or "2" are
                             * all false.
                             */
                            public final boolean isTrue(int i) {
                                                        try {
                                                                                    return getField(i).toLowerCase().equals("1");
                                                        } catch (Exception e) {
                                                                                    return false;
                                                        }
                            }

                            final int[] getIntPair(int i) {
                                                        return getIntsFilled(i, 2, 0);
                            }

                            /**
                             * Returns the internal array itself, so changes made by a caller
                             * affect this command.
                             */
                            final String[] getFieldArray() {
                                                        return this.args;
                            }

                            /** 形如 name="value" 时比较变量的字符串值，否则按比较表达式求值。 */
                            private final boolean matchesQuoted(String str) {
                                                        // Only a quote after the first character selects the
                                                        // string form; a leading quote or no quote falls
                                                        // through to numeric comparison.
                                                        int quotePos = str.indexOf("\"");
                                                        if (quotePos > 0) {
                                                                                    // The name is the text before the first '=', and the
                                                                                    // expected value is the trimmed text between the
                                                                                    // first two quotes, so name="Bob" compares the
                                                                                    // engine's string for name with Bob. An '=' and a
                                                                                    // closing quote must be present or substring throws.
                                                                                    return this.engine.getStringValue(str.substring(0, str.indexOf("="))).equals(str.substring(str.indexOf("\"") + 1, str.indexOf("\"", quotePos + 1)).trim());
                                                        }
                                                        return evalCondition(str);
                            }

}
