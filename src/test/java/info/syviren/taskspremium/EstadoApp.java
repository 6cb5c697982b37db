/*
 * Support for Robolectric tests. reiniciar clears the static state kept by MainActivity, the list
 * fragments, AccesoTareas and Preferencias, then initialises the task database again on the test
 * application. tarea fills in a Tarea and inserts it through AccesoTareas.
 */
package info.syviren.taskspremium;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.fragments.Haciendo;
import info.syviren.taskspremium.fragments.Hecho;
import info.syviren.taskspremium.fragments.PorHacer;
import info.syviren.taskspremium.utilities.Preferencias;

import java.lang.reflect.Field;

/**
 * The app keeps static state that outlives a test under Robolectric: this clears it, and puts
 * tasks in the database through AccesoTareas as the app does.
 */
public final class EstadoApp {
    private EstadoApp() {
    }

    public static void reiniciar() throws Exception {
        // While _activa is false, ListaTareas.refrescar reloads nothing.
        MainActivity._activa = false;
        MainActivity._actionBar = null;
        MainActivity._context = null;
        PorHacer._dbTareas = null;
        // A null adapter turns each page's refrescarTareas into a no-op until its view is built
        // again.
        PorHacer._tareasCursorAdapter = null;
        Haciendo._tareasCursorAdapter = null;
        Hecho._tareasHechasCursorAdapter = null;
        // These private static fields are set through poner and are cleared before
        // inicializaBDTareas runs with the new application context.
        poner(AccesoTareas.class, "_context", null);
        poner(AccesoTareas.class, "_dbTareas", null);
        poner(Preferencias.class, "_sharedPref", null);
        AccesoTareas.inicializaBDTareas(contexto());
    }

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    /** Inserts a task as CrearTareaActivity does and returns its id. */
    public static int tarea(String descripcion, int estado, int prioridad, String tope, String alarma) {
        Tarea tarea = new Tarea();
        tarea.setDescripcion(descripcion);
        tarea.setEstado(estado);
        tarea.setPrioridad(prioridad);
        tarea.setFechaCreacion("2026-12-01");
        // Each flag follows its string: a non-empty tope or alarma sets the flag to 1, otherwise
        // it is 0.
        tarea.setTopeActivada(tope.isEmpty() ? 0 : 1);
        tarea.setFechaHoraTope(tope);
        tarea.setAlarmaActivada(alarma.isEmpty() ? 0 : 1);
        tarea.setFechaHoraAlarma(alarma);
        // The id returned by insertarTarea is handed back to the caller.
        return AccesoTareas.insertarTarea(tarea);
    }

    /**
     * Sets a field by name, private ones included; passing null as the target works only for
     * static fields.
     */
    private static void poner(Class<?> clase, String campo, Object valor) throws Exception {
        Field f = clase.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }
}
