// Stand-in for the obfuscated name of data binding's DataBindingComponent (not served); the bindings only pass it on.
package android.a;

public interface d {
}
