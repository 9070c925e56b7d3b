/*
 * Stand-in for androidx.databinding.DataBindingUtil of the AndroidX data-binding runtime, which
 * the registry does not serve. Not the library's code: only the members this app calls. There is
 * no generated mapper: a layout's binding class is found by the layout's resource name,
 * dialog_voucher_edittext -> <resource package>.databinding.DialogVoucherEdittextBindingImpl,
 * and built with its (DataBindingComponent, View) constructor.
 */
package androidx.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public class DataBindingUtil {

    /**
     * Nothing sets a default component here, so the binding classes get null.
     */
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        // When attached, inflate returns the parent; the layout's root is the child it added.
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        final View root = useChildren ? parent.getChildAt(startChildren) : view;
        return bind(bindingComponent, root, layoutId);
    }

    /**
     * Returns null when the layout has no binding class.
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
            int layoutId) {
        Resources res = root.getResources();
        String className = res.getResourcePackageName(layoutId) + ".databinding."
                + bindingName(res.getResourceEntryName(layoutId)) + "BindingImpl";
        try {
            Class<?> cls = Class.forName(className, true, root.getContext().getClassLoader());
            Constructor<?> constructor = cls.getConstructor(DataBindingComponent.class, View.class);
            return (T) constructor.newInstance(bindingComponent, root);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + className, e);
        }
    }

    /**
     * dialog_voucher_edittext -> DialogVoucherEdittext
     */
    private static String bindingName(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.toString();
    }
}
