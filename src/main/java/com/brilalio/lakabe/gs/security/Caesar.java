package com.brilalio.lakabe.gs.security;

/**
 * Caesar shift of the stored settings and the .LKB save files. Each printable ASCII character
 * (' ' to '~') moves within that range by the code of the key's character at the same position,
 * the key repeating; any other character, a line break among them, is kept as it is. So the
 * output holds no new line break and decrypt gives back exactly what encrypt was given.
 */
public class Caesar {
    private static final char FIRST = ' ';
    private static final int RANGE = '~' - ' ' + 1;

    public static String encrypt(String text, String key) {
        return shift(text, key, 1);
    }

    public static String decrypt(String text, String key) {
        return shift(text, key, -1);
    }

    private static String shift(String text, String key, int direction) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= FIRST && c < FIRST + RANGE) {
                int moved = c - FIRST + direction * key.charAt(i % key.length());
                c = (char) (FIRST + Math.floorMod(moved, RANGE));
            }
            result.append(c);
        }
        return result.toString();
    }
}
