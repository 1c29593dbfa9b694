/*
 * Declares an empty class that holds no state and no methods.
 */
package com.ixterix.read.adapter;

public class MyCommentAdapter {
}
