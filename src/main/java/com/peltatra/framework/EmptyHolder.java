/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.peltatra.framework;

class EmptyHolder {
}
