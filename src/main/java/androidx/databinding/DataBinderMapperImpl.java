/*
 * Turns a layout id into a binding by convention: the layout's resource entry name becomes a class
 * name, and that class's static bind(View) is called by reflection, so any binding class placed
 * under that name works without registration. Lookup failures and exceptions thrown inside bind
 * are rethrown unchecked.
 */
package androidx.databinding;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

/**
 * The mapper DataBindingUtil loads. No generator runs in this build, so a layout is mapped to its
 * hand-written binding by name: layout "activity_main_v4" binds through
 * com.lanletia.databinding.ActivityMainV4Binding.bind(View).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        StringBuilder name = new StringBuilder("com.lanletia.databinding.");
        // Each underscore part is capitalised at its first char, so every part must be non-empty
        // or charAt(0) throws.
        for (String part : view.getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        name.append("Binding");
        try {
            return (ViewDataBinding) Class.forName(name.toString()).getMethod("bind", View.class).invoke(null, view);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the exception that bind itself threw becomes the
            // cause.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding " + name, e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only the first view is bound; the rest of the array is ignored.
        return getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
