/*
 * Holds one public final int that cannot change after construction.
 */
package com.lorlaren.decoration.callback;

public class ConstInt {
    public final int value;

    public ConstInt(int value) {
        this.value = value;
    }
}
