/*
 * Immutable pair of two public final strings. equals is not overridden, so pairs compare by
 * identity.
 */
package com.lorlaren.decoration.callback;

public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
