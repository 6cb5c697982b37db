package android.support.transition;

import android.support.v4.g.a;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Schedules scene-root transitions. A root stays in sPendingTransitions until its next pre-draw,
 * and a per-thread map tracks which transitions are running on each root.
 */
public class w {
    private static ArrayList<ViewGroup> sPendingTransitions = new ArrayList();
    private static u sDefaultTransition = new e();
    private static ThreadLocal<WeakReference<a<ViewGroup, ArrayList<u>>>> sRunningTransitions = new ThreadLocal();

    /**
     * Returns this thread's root-to-transitions map. The map is held only weakly, so once no
     * caller keeps it, the next call starts again with an empty map.
     */
    static a<ViewGroup, ArrayList<u>> getRunningTransitions() {
        WeakReference sceneChangeSetPtr = (WeakReference) sRunningTransitions.get();
        if (sceneChangeSetPtr == null || sceneChangeSetPtr.get() == null) {
            a<ViewGroup, ArrayList<u>> transitions = new a();
            sceneChangeSetPtr = new WeakReference(transitions);
            sRunningTransitions.set(sceneChangeSetPtr);
            return transitions;
        }
        return (a) sceneChangeSetPtr.get();
    }

    /**
     * Does nothing when sceneRoot is already pending, so repeated calls before the next pre-draw
     * collapse into one. A null transition falls back to the shared default.
     */
    public static void a(ViewGroup sceneRoot, u transition) {
        if (!sPendingTransitions.contains(sceneRoot) && android.support.v4.view.r.t(sceneRoot)) {
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            // From here on, the object returned by m() is the one run and registered, never the
            // argument itself.
            transition = transition.m();
            runTransition(sceneRoot, transition);
            t.a(sceneRoot, null);
            addListeners(sceneRoot, transition);
        }
    }

    private static void addListeners(ViewGroup sceneRoot, u transition) {
        if (!(transition == null || sceneRoot == null)) {
            GroupListener listener = new GroupListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Order matters: every transition already running on this root gets d() before the new one
     * gets a(root, true).
     */
    private static void runTransition(ViewGroup sceneRoot, u transition) {
        ArrayList<u> runningTransitions = (ArrayList) getRunningTransitions().get(sceneRoot);
        if (!(runningTransitions == null || runningTransitions.size() <= 0)) {
            Iterator it = runningTransitions.iterator();
            while (it.hasNext()) {
                ((u) it.next()).d(sceneRoot);
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }
        t scene = t.a(sceneRoot);
        if (scene != null) {
            scene.a();
        }
    }

    private static class GroupListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        u transition;
        ViewGroup sceneRoot;

        GroupListener(u transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
        }

        /**
         * Listeners are dropped first so this runs once per call to a(). If a detach already took
         * the root off the pending list, nothing is started.
         */
        public boolean onPreDraw() {
            removeListeners();
            if (w.sPendingTransitions.remove(this.sceneRoot)) {
                // Kept in a final local so the end callback edits this same map instance.
                final a<ViewGroup, ArrayList<u>> runningTransitions = w.getRunningTransitions();
                ArrayList<u> currentTransitions = (ArrayList) runningTransitions.get(this.sceneRoot);
                ArrayList<u> previousRunningTransitions = null;
                if (currentTransitions == null) {
                    currentTransitions = new ArrayList();
                    runningTransitions.put(this.sceneRoot, currentTransitions);
                } else if (currentTransitions.size() > 0) {
                    // Copied before the new transition is added, so the loop below calls e() only
                    // on the older ones.
                    previousRunningTransitions = new ArrayList(currentTransitions);
                }
                currentTransitions.add(this.transition);
                this.transition.a(new v() {
                    @Override
                    public void a(u transition) {
                        ((ArrayList) runningTransitions.get(GroupListener.this.sceneRoot)).remove(transition);
                    }
                });
                this.transition.a(this.sceneRoot, false);
                if (previousRunningTransitions != null) {
                    Iterator it = previousRunningTransitions.iterator();
                    while (it.hasNext()) {
                        ((u) it.next()).e(this.sceneRoot);
                    }
                }
                this.transition.a(this.sceneRoot);
            }
            // Returning true lets the current draw go ahead.
            return true;
        }

        public void onViewAttachedToWindow(View v) {
        }

        /**
         * Detach clears the pending entry, so a later pre-draw starts nothing.
         */
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            w.sPendingTransitions.remove(this.sceneRoot);
            ArrayList<u> currentTransitions = (ArrayList) w.getRunningTransitions().get(this.sceneRoot);
            if (!(currentTransitions == null || currentTransitions.size() <= 0)) {
                Iterator it = currentTransitions.iterator();
                while (it.hasNext()) {
                    ((u) it.next()).e(this.sceneRoot);
                }
            }
            this.transition.a(true);
        }
    }
}
