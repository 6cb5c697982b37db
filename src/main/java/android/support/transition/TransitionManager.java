/*
 * Animates a view tree from its current state to however it looks on the next frame.
 * beginDelayedTransition marks the root as pending and pauses transitions already running on it.
 * It then captures start values from a clone of the given transition, or of the default
 * AutoTransition, and attaches a GroupListener to the root. On the next pre-draw the listener
 * registers the clone as running, captures end values, resumes the paused transitions and plays
 * the new one. If the root detaches first, the listener drops the pending entry and resumes what
 * was paused. Running transitions are kept per thread, keyed by root.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class TransitionManager {
    /**
     * Holds each root from beginDelayedTransition until its next pre-draw or detach; while a root
     * is listed here, further calls for it do nothing.
     */
    private static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<>();
    private static Transition sDefaultTransition = new AutoTransition();
    /**
     * The map is reached only through a weak reference per thread, so after it is collected
     * getRunningTransitions hands out a fresh empty map and earlier entries are lost.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions = new ThreadLocal<>();

    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> sceneChangeSetPtr = sRunningTransitions.get();
        if (sceneChangeSetPtr == null || sceneChangeSetPtr.get() == null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<>();
            sceneChangeSetPtr = new WeakReference<>(transitions);
            sRunningTransitions.set(sceneChangeSetPtr);
            return transitions;
        }
        return sceneChangeSetPtr.get();
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // A root that has not been laid out yet gets no transition: the call returns without
        // capturing anything or adding a listener.
        if (!sPendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            // From here on, the object returned by clone() is the one run and registered, never the
            // argument itself.
            transition = transition.clone();
            sceneChangeSetup(sceneRoot, transition);
            // sceneChangeSetup has already exited the current scene, so the root is left with no
            // current scene.
            Scene.setCurrentScene(sceneRoot, null);
            addListeners(sceneRoot, transition);
        }
    }

    private static void addListeners(ViewGroup sceneRoot, Transition transition) {
        if (!(transition == null || sceneRoot == null)) {
            GroupListener listener = new GroupListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Order matters: every transition already running on this root is paused before the new one
     * captures its start values.
     */
    private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        if (!(runningTransitions == null || runningTransitions.size() <= 0)) {
            Iterator<Transition> it = runningTransitions.iterator();
            while (it.hasNext()) {
                it.next().pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    private static class GroupListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition transition;
        ViewGroup sceneRoot;

        GroupListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
        }

        /**
         * Listeners are dropped first so this runs once per call to beginDelayedTransition(). If a detach already took
         * the root off the pending list, nothing is started.
         */
        public boolean onPreDraw() {
            removeListeners();
            if (TransitionManager.sPendingTransitions.remove(this.sceneRoot)) {
                final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = TransitionManager.getRunningTransitions();
                ArrayList<Transition> currentTransitions = runningTransitions.get(this.sceneRoot);
                ArrayList<Transition> previousRunningTransitions = null;
                if (currentTransitions == null) {
                    currentTransitions = new ArrayList<>();
                    runningTransitions.put(this.sceneRoot, currentTransitions);
                } else if (currentTransitions.size() > 0) {
                    // Copied before the new transition is added, so the loop below resumes only
                    // the older ones.
                    previousRunningTransitions = new ArrayList<>(currentTransitions);
                }
                // The clone joins the root's list and removes itself from that list when it ends,
                // so the list holds only transitions that are still running.
                currentTransitions.add(this.transition);
                this.transition.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        runningTransitions.get(GroupListener.this.sceneRoot).remove(transition);
                    }
                });
                // End values are read here, after the layout changes made since
                // beginDelayedTransition and before they are drawn.
                this.transition.captureValues(this.sceneRoot, false);
                if (previousRunningTransitions != null) {
                    Iterator<Transition> it = previousRunningTransitions.iterator();
                    while (it.hasNext()) {
                        it.next().resume(this.sceneRoot);
                    }
                }
                this.transition.playTransition(this.sceneRoot);
            }
            // Returning true lets the frame draw in every case, whether or not a transition
            // started.
            return true;
        }

        public void onViewAttachedToWindow(View v) {
        }

        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            TransitionManager.sPendingTransitions.remove(this.sceneRoot);
            ArrayList<Transition> currentTransitions = TransitionManager.getRunningTransitions().get(this.sceneRoot);
            if (!(currentTransitions == null || currentTransitions.size() <= 0)) {
                Iterator<Transition> it = currentTransitions.iterator();
                while (it.hasNext()) {
                    it.next().resume(this.sceneRoot);
                }
            }
            // This transition will never play, so the start values that sceneChangeSetup captured
            // are dropped.
            this.transition.clearValues(true);
        }
    }
}
