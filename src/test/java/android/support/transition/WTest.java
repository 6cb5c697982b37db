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
public class WTest {
    /** A transition that notes each copy of it that plays while w lists it as running on the root. */
    static class Anotada extends u {
        final List<u> corridas = new ArrayList<>();

        @Override
        void a(ViewGroup sceneRoot) {
            if (w.getRunningTransitions().get(sceneRoot).contains(this))
                corridas.add(this);
            super.a(sceneRoot);
        }
    }

    private FrameLayout _raiz;
    private List<?> _pendientes;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        _raiz = new FrameLayout(activity);
        _raiz.addView(new FrameLayout(activity));
        activity.setContentView(_raiz);
        shadowOf(Looper.getMainLooper()).idle();
        Field pendientes = w.class.getDeclaredField("sPendingTransitions");
        pendientes.setAccessible(true);
        _pendientes = (List<?>) pendientes.get(null);
        _pendientes.clear();
    }

    /** Job 18: once per root until its pre-draw; the copy runs, is listed as running, and leaves when it ends. */
    @Test
    public void unaVezPorRaizHastaElPreDibujo() {
        final boolean[] salida = { false };
        t.a(_raiz, new t(_raiz, () -> salida[0] = true));
        Anotada transicion = new Anotada();
        w.a(_raiz, transicion);
        w.a(_raiz, transicion);
        assertEquals(1, _pendientes.size());
        assertTrue(salida[0]);
        assertNull(t.a(_raiz));
        assertTrue(transicion.corridas.isEmpty());

        _raiz.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(_pendientes.isEmpty());
        assertEquals(1, transicion.corridas.size());
        assertNotSame(transicion, transicion.corridas.get(0));
        assertTrue(w.getRunningTransitions().get(_raiz).isEmpty());
    }

    /** A null transition takes a copy of the default; a detach before the pre-draw starts nothing. */
    @Test
    public void porDefectoYDesprendida() throws Exception {
        Field porDefecto = w.class.getDeclaredField("sDefaultTransition");
        porDefecto.setAccessible(true);
        Object original = porDefecto.get(null);
        Anotada defecto = new Anotada();
        porDefecto.set(null, defecto);
        try {
            w.a(_raiz, null);
            _raiz.getViewTreeObserver().dispatchOnPreDraw();
            assertEquals(1, defecto.corridas.size());
            assertNotSame(defecto, defecto.corridas.get(0));

            w.a(_raiz, null);
            ((ViewGroup) _raiz.getParent()).removeView(_raiz);
            _raiz.getViewTreeObserver().dispatchOnPreDraw();
            assertTrue(_pendientes.isEmpty());
            assertEquals(1, defecto.corridas.size());
        } finally {
            porDefecto.set(null, original);
        }
    }
}
