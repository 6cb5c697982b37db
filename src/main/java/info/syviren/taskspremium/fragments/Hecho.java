package info.syviren.taskspremium.fragments;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.database.TareasHechasCursorAdapter;

/**
 * Page 2 of the pager: the tasks whose estado is 2, with their creation, start and end dates.
 */
public class Hecho extends ListaTareas {
    public static TareasHechasCursorAdapter _tareasHechasCursorAdapter;

    public Hecho() {
        super(TareasCursorAdapter.HECHA);
    }

    @Override
    CursorAdapter crearAdapter(Cursor cursor) {
        return _tareasHechasCursorAdapter = new TareasHechasCursorAdapter(getActivity(), cursor, true);
    }

    public static void refrescarTareas() {
        refrescar(_tareasHechasCursorAdapter, TareasCursorAdapter.HECHA);
    }
}
