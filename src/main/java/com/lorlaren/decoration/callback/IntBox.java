/*
 * Holds one int set at construction. With no setter, a new value needs a new instance.
 */
package com.lorlaren.decoration.callback;

public class IntBox {

  private int value;

  public IntBox(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
