/*
 * Prints text to standard output only while the static enabled flag is true; the flag starts
 * false.
 */
package com.peltatra.framework;

public class Logger {
    public static boolean enabled = false;

    public static void log(String text) {
        if (enabled) {
            System.out.println(text);
        }
    }

}
