/*
 * Holds two static ints shared across the process; vd starts at 1 and pic_n at 0.
 */
package com.pelbetia.pygma.smartnet.MainHelpers;

public class common {
    public static int vd = 1;

    public static int pic_n;
}
