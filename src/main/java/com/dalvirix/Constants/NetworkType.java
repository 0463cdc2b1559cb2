/*
 * Integer codes for choosing which network transport to use.
 */
package com.dalvirix.Constants;

public class NetworkType {
    public static final int UDP = 0X01;
    public static final int TCP = 0X01;
}
