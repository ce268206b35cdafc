// Stand-in for the obfuscated name of the support library's DefaultItemAnimator; the real android.support.v7.widget.DefaultItemAnimator does the work.
package android.support.v7.widget;

public class af extends DefaultItemAnimator {
}
