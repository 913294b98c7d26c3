package com.elmera.ewater.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each field marked with {@link ViewInject} to the view of that id.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Fields of target and of its app superclasses are looked up in root, e.g. a fragment's view. */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c.getName().startsWith("com.elmera.ewater."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
