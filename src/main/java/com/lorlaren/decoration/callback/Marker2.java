/*
 * Declares no members, so only its type and instance identity can be used.
 */
package com.lorlaren.decoration.callback;

public class Marker2 {

}
