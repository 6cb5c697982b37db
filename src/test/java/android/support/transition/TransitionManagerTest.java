/*
 * Robolectric tests of how TransitionManager schedules transitions. setUp builds a laid-out root
 * and clears the static pending list; each test then calls beginDelayedTransition and dispatches
 * the pre-draw itself. Anotada records each copy that plays while it is listed as running on the
 * root. This lets the tests check that the clone runs instead of the argument, that a root is
 * scheduled once until its pre-draw, and that a detach before the pre-draw starts nothing.
 */
package android.support.transition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionManagerTest {
    /** A transition that notes each copy of it that plays while it is listed as running on the root. */
    static class Anotada extends Transition {
        final List<Transition> corridas = new ArrayList<>();

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
        }

        @Override
        void playTransition(ViewGroup sceneRoot) {
            // The running map is read at play time. onPreDraw has already added the clone to the
            // root's list, so only a registered copy is recorded.
            if (TransitionManager.getRunningTransitions().get(sceneRoot).contains(this))
                corridas.add(this);
            super.playTransition(sceneRoot);
        }
    }

    private FrameLayout _raiz;
    private List<?> _pendientes;

    @Before
    public void setUp() throws Exception {
        // The main looper is idled after setContentView so _raiz gets laid out;
        // beginDelayedTransition ignores a root that has not been laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        _raiz = new FrameLayout(activity);
        _raiz.addView(new FrameLayout(activity));
        activity.setContentView(_raiz);
        shadowOf(Looper.getMainLooper()).idle();
        // sPendingTransitions is private and static, so it outlives each test; it is read by
        // reflection, cleared here, and checked by the assertions.
        Field pendientes = TransitionManager.class.getDeclaredField("sPendingTransitions");
        pendientes.setAccessible(true);
        _pendientes = (List<?>) pendientes.get(null);
        _pendientes.clear();
    }

    /** Once per root until its pre-draw; the copy runs, is listed as running, and leaves when it ends. */
    @Test
    public void unaVezPorRaizHastaElPreDibujo() {
        final boolean[] salida = { false };
        Scene escena = new Scene(_raiz);
        // The flag shows whether sceneChangeSetup called exit() on the root's current scene.
        escena.setExitAction(() -> salida[0] = true);
        Scene.setCurrentScene(_raiz, escena);
        Anotada transicion = new Anotada();
        TransitionManager.beginDelayedTransition(_raiz, transicion);
        // _raiz is still pending, so the second call is ignored and the pending list keeps one
        // entry.
        TransitionManager.beginDelayedTransition(_raiz, transicion);
        assertEquals(1, _pendientes.size());
        assertTrue(salida[0]);
        // beginDelayedTransition clears the root's current scene after setup.
        assertNull(Scene.getCurrentScene(_raiz));
        // Nothing plays before the pre-draw.
        assertTrue(transicion.corridas.isEmpty());

        // This runs GroupListener.onPreDraw, which removes _raiz from pending, adds the clone to
        // the running list and plays it.
        _raiz.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(_pendientes.isEmpty());
        assertEquals(1, transicion.corridas.size());
        assertNotSame(transicion, transicion.corridas.get(0));
        // The list still exists but is empty, so the end callback removed the copy from it.
        assertTrue(TransitionManager.getRunningTransitions().get(_raiz).isEmpty());
    }

    /** A null transition takes a copy of the default; a detach before the pre-draw starts nothing. */
    @Test
    public void porDefectoYDesprendida() throws Exception {
        // The static default is swapped for an Anotada; the finally block puts the original back
        // for the other tests.
        Field porDefecto = TransitionManager.class.getDeclaredField("sDefaultTransition");
        porDefecto.setAccessible(true);
        Object original = porDefecto.get(null);
        Anotada defecto = new Anotada();
        porDefecto.set(null, defecto);
        try {
            TransitionManager.beginDelayedTransition(_raiz, null);
            _raiz.getViewTreeObserver().dispatchOnPreDraw();
            assertEquals(1, defecto.corridas.size());
            // A copy of the default played, not the default itself.
            assertNotSame(defecto, defecto.corridas.get(0));

            // The first pre-draw emptied the pending list, so the root can be scheduled again.
            TransitionManager.beginDelayedTransition(_raiz, null);
            ((ViewGroup) _raiz.getParent()).removeView(_raiz);
            // Removing _raiz from its parent fires the detach callback, which drops both listeners
            // and the pending entry, so this pre-draw plays nothing and the count stays at one.
            _raiz.getViewTreeObserver().dispatchOnPreDraw();
            assertTrue(_pendientes.isEmpty());
            assertEquals(1, defecto.corridas.size());
        } finally {
            porDefecto.set(null, original);
        }
    }
}
