/*
 * Stand-in for the SDK's recognition result: h, f and e are error codes (0 when none), g the
 * recognised type (or a code of 0 or less), a the field names and b their values.
 */
package kernal.idcard.android;

public class c {
    public int h;
    public int f;
    public int e;
    public int g;
    public String[] a;
    public String[] b;
}
