/*
 * Lists the tasks in progress through ListaTareas, which calls crearAdapter when the view is
 * built; the adapter is kept in a static field so refrescarTareas can reload this page from any
 * class.
 */
package info.syviren.taskspremium.fragments;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import info.syviren.taskspremium.database.TareasCursorAdapter;

/**
 * Page 1 of the pager: the tasks whose estado is 1.
 */
public class Haciendo extends ListaTareas {
    public static TareasCursorAdapter _tareasCursorAdapter;

    public Haciendo() {
        super(TareasCursorAdapter.HACIENDO);
    }

    @Override
    CursorAdapter crearAdapter(Cursor cursor) {
        return _tareasCursorAdapter = new TareasCursorAdapter(getActivity(), cursor, true);
    }

    /**
     * The adapter stays null until crearAdapter runs, and refrescar skips a null adapter.
     */
    public static void refrescarTareas() {
        refrescar(_tareasCursorAdapter, TareasCursorAdapter.HACIENDO);
    }
}
