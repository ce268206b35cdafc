// Stand-in for the obfuscated name of data binding's DynamicUtil (not served): unboxing for binding expressions.
package android.a;

public class f {

    /** safeUnbox: a null value reads as 0. */
    public static int a(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }
}
