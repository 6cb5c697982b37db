package android.support.transition;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Stand-in for the transition framework's scene, under the name android.support.transition.w uses.
 * Each scene root keeps its current scene; leaving a scene that is still current runs its exit
 * action.
 */
public class t {
    private static final WeakHashMap<View, t> sCurrentScenes = new WeakHashMap<>();
    private final ViewGroup mSceneRoot;
    private final Runnable mExitAction;

    public t(ViewGroup sceneRoot, Runnable exitAction) {
        mSceneRoot = sceneRoot;
        mExitAction = exitAction;
    }

    /** The current scene of this root, or null. */
    static t a(View sceneRoot) {
        return sCurrentScenes.get(sceneRoot);
    }

    /** Sets the current scene of this root; null clears it. */
    static void a(View sceneRoot, t scene) {
        if (scene == null) {
            sCurrentScenes.remove(sceneRoot);
        } else {
            sCurrentScenes.put(sceneRoot, scene);
        }
    }

    /** Exits this scene: its exit action runs if it is still its root's current scene. */
    public void a() {
        if (a(mSceneRoot) == this && mExitAction != null) {
            mExitAction.run();
        }
    }
}
