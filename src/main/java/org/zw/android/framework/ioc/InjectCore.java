package org.zw.android.framework.ioc;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zw.android.framework.impl.FrameworkFacade;

/**
 * Sets content from @InjectLayout and fills the @InjectView fields of screens, views and row
 * holders.
 */
public final class InjectCore {

	private InjectCore() {
	}

	/**
	 * The activity's content becomes its @InjectLayout; its fields are then taken from it.
	 */
	public static void injectUIProperty(Activity activity) {
		InjectLayout layout = activity.getClass().getAnnotation(InjectLayout.class);
		if (layout != null) {
			activity.setContentView(layout.layout());
		}
		injectViews(activity, activity.getWindow().getDecorView());
	}

	/**
	 * The view's @InjectLayout is inflated into the view itself.
	 */
	public static void injectUIProperty(View view) {
		InjectLayout layout = view.getClass().getAnnotation(InjectLayout.class);
		if (layout != null) {
			LayoutInflater.from(view.getContext()).inflate(layout.layout(), (ViewGroup) view, true);
		}
		injectViews(view, view);
	}

	/**
	 * Inflates the holder's layout with the framework's context; see the two-argument form.
	 */
	public static View injectOriginalObject(Object holder) {
		return injectOriginalObject(FrameworkFacade.getFrameworkFacade().getContext(), holder);
	}

	/**
	 * Inflates the holder's @InjectLayout, fills its fields from it and stores the holder as the
	 * view's tag (adapters read it back from a reused row).
	 */
	public static View injectOriginalObject(Context context, Object holder) {
		InjectLayout layout = holder.getClass().getAnnotation(InjectLayout.class);
		View root = LayoutInflater.from(context).inflate(layout.layout(), null);
		injectViews(holder, root);
		root.setTag(holder);
		return root;
	}

	private static void injectViews(Object target, View root) {
		Map<String, View> found = new HashMap<String, View>();
		for (Field field : target.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(InjectView.class)) {
				findView(target, field, root, found);
			}
		}
	}

	/**
	 * Looks the field's view up (inside its parent field's view when one is named), stores it and
	 * wires onClick = "this".
	 */
	private static View findView(Object target, Field field, View root, Map<String, View> found) {
		if (found.containsKey(field.getName())) {
			return found.get(field.getName());
		}
		InjectView inject = field.getAnnotation(InjectView.class);
		try {
			View container = root;
			if (inject.parent().length() > 0) {
				Field parent = target.getClass().getDeclaredField(inject.parent());
				container = findView(target, parent, root, found);
			}
			View view = container.findViewById(inject.id());
			field.setAccessible(true);
			field.set(target, view);
			found.put(field.getName(), view);
			if (view != null && "this".equals(inject.onClick())) {
				view.setOnClickListener((View.OnClickListener) target);
			}
			return view;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException("parent field not found: " + inject.parent(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
