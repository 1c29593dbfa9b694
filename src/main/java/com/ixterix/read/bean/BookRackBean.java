/*
 * Empty class with no fields or methods to hold data.
 */
package com.ixterix.read.bean;

public class BookRackBean {
}
