/*
 * Empty class; it declares no fields, methods or behaviour.
 */
package com.ixterix.read.bean;

public class DetailInfo {
}
