/*
 * Empty class declaration; it holds no state and defines nothing.
 */
package com.ixterix.read.adapter;

public class ProductAdapter {
}
