/*
 * Outer class with an empty static nested class; neither holds data.
 */
package com.ixterix.read.bean;

public class BeanProduct {

    public static class BeanData {
    }
}
