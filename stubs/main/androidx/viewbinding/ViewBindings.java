// Stand-in for androidx.viewbinding (the view binding runtime), not served by Maven Central: our
// own code, written from the callers in databinding/*Binding.java. None of those classes
// implements androidx.viewbinding.ViewBinding, so only this helper is needed.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Finds the first descendant of rootView with the given id, searching each direct child in
     * turn (rootView itself is not matched). Returns null when rootView is not a ViewGroup or no
     * child holds the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
