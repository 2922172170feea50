/*
 * Stand-in for the SDK's recognition parameters, with the fields CardScanView sets. The stand-in
 * engine reads f (the document type), i (head image path, empty for none) and j (picture path).
 */
package kernal.idcard.android;

public class b {
    public int e;
    public int f;
    public int[] g;
    public boolean h;
    public boolean k;
    public String m;
    public String q;
    public String l;
    public String o;
    public boolean n;
    public int u;
    public boolean x;
    public String i;
    public String j;
}
