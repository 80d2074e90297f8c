/*
 * Sorts key strings by where each first appears as a quoted key in a stored source text.
 */
package com.peltatra.framework;

import java.util.Comparator;

final class KeyOrderComparator implements Comparator {
    final GameApplication application;
    final String order;

    KeyOrderComparator(GameApplication application, String order) {
        this.application = application;
        this.order = order;
    }

    // orders keys by where "key": first appears in the source text
    public int compareByIndex(String first, String second) {
        String quotedFirst = "\"" + first + "\":";
        int firstIndex = order.indexOf(quotedFirst);
        String quotedSecond = "\"" + second + "\":";
        int secondIndex = order.indexOf(quotedSecond);
        // Example: in order {"b":1,"a":2}, "b": is at 1 and "a": is at 7, so compare(a, b) is 6
        // and a sorts after b; a key that isn't found gets -1 and sorts first.
        return firstIndex - secondIndex;
    }

    public int compare(Object first, Object second) {
        return compareByIndex((String) first, (String) second);
    }
}
