/*
 * Single-method listener that receives an int type code.
 */
package com.ixterix.read.utils;

public interface Callback {
    void callback(int type);
}
