package android.support.transition;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the transition framework's transition, under the name android.support.transition.w
 * uses. It animates nothing: it captures the bounds of the scene root and its children as start or
 * end values, and playing it ends at once, telling each end listener.
 */
public class u implements Cloneable {
    private ArrayList<v> mListeners = new ArrayList<>();
    private HashMap<View, Rect> mStartValues = new HashMap<>();
    private HashMap<View, Rect> mEndValues = new HashMap<>();

    /** A copy with no listeners and no captured values. */
    public u m() {
        try {
            u copy = (u) super.clone();
            copy.mListeners = new ArrayList<>();
            copy.mStartValues = new HashMap<>();
            copy.mEndValues = new HashMap<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses this transition on the scene root: it ends as it plays, so nothing is left to pause. */
    public void d(View sceneRoot) {
    }

    /** Resumes this transition on the scene root: as with d, nothing is left running. */
    public void e(View sceneRoot) {
    }

    /** Captures the start (true) or end (false) values of the root and its direct children. */
    void a(ViewGroup sceneRoot, boolean start) {
        Map<View, Rect> values = start ? mStartValues : mEndValues;
        values.put(sceneRoot, bounds(sceneRoot));
        for (int i = 0; i < sceneRoot.getChildCount(); i++) {
            View child = sceneRoot.getChildAt(i);
            values.put(child, bounds(child));
        }
    }

    public u a(v listener) {
        mListeners.add(listener);
        return this;
    }

    /** Plays the transition: with nothing to animate it ends at once. */
    void a(ViewGroup sceneRoot) {
        for (v listener : new ArrayList<>(mListeners)) {
            listener.a(this);
        }
    }

    /** Clears the start (true) or end (false) values. */
    void a(boolean start) {
        (start ? mStartValues : mEndValues).clear();
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
