// Stand-in for data binding's DataBindingUtil (com.android.databinding:library is not served): inflates a layout and makes its generated <Layout>Binding class by name.
package android.databinding;

import android.a.d;
import android.a.m;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * The library finds bindings through its generated DataBinderMapper. This stub instead builds the
 * Binding class name from the layout's resource name, calls its static bind by reflection with a
 * null component, and binds only the last child when attaching.
 */
public class DataBindingUtil {

    public static <T extends m> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(view, layoutId);
    }

    /**
     * Stands in for the generated mapper: layout "fragment_nav_bar" is bound by
     * <app package>.databinding.FragmentNavBarBinding.bind(View, DataBindingComponent).
     */
    @SuppressWarnings("unchecked")
    public static <T extends m> T bind(View root, int layoutId) {
        Context context = root.getContext();
        String layoutName = context.getResources().getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder(context.getPackageName()).append(".databinding.");
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        className.append("Binding");
        try {
            Method bind = Class.forName(className.toString()).getMethod("bind", View.class, d.class);
            return (T) bind.invoke(null, root, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no binding class for layout " + layoutName, e);
        }
    }
}
