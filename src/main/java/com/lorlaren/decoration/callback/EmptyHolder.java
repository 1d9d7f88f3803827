/*
 * Has no fields or behavior; only its type and identity carry meaning.
 */
package com.lorlaren.decoration.callback;

public class EmptyHolder {

    public EmptyHolder() {
    }
}
