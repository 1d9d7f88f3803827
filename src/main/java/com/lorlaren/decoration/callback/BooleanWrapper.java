/*
 * Mutable public boolean inside an object, so all code sharing one instance sees each change.
 */
package com.lorlaren.decoration.callback;

public class BooleanWrapper {
    public boolean value;

    public BooleanWrapper(boolean value) {
        this.value = value;
    }
}
