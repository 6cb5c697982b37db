package info.syviren.taskspremium.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.utilities.Item;
import info.syviren.taskspremium.utilities.MiToast;
import info.syviren.taskspremium.utilities.Preferencias;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The body that Haciendo and Hecho share, as siblings of PorHacer: the list of the tasks in one
 * estado, a tap to edit, and long-press options that move a task to each of the other two states or
 * delete it.
 */
abstract class ListaTareas extends Fragment {
    private static final String SELECT_TAREAS = "SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada," +
            "fecha_hora_tope,alarma_activada,fecha_hora_alarma " +
            "FROM tareas  where estado = ? ";
    /** The option text that moves a task to each estado. */
    private static final int[] CAMBIAR_A = { R.string.cambiarPorHacer, R.string.cambiarHaciendo, R.string.cambiarHecho };

    private final int _estado;
    /** The two other states, in the order of the first two options. */
    private final int[] _destinos = new int[2];
    private ListAdapter _adapter;
    private ListView _lvTareas;

    ListaTareas(int estado) {
        _estado = estado;
    }

    /** Builds the page's cursor adapter and keeps it where refrescarTareas finds it. */
    abstract CursorAdapter crearAdapter(Cursor cursor);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lista_tareas, container, false);

        // Diálogo con iconos: a state before this one goes back, a later one forward
        final Item[] items = new Item[3];
        int n = 0;
        for (int estado = TareasCursorAdapter.POR_HACER; estado <= TareasCursorAdapter.HECHA; estado++) {
            if (estado != _estado) {
                _destinos[n] = estado;
                items[n++] = new Item(getString(CAMBIAR_A[estado]),
                        estado < _estado ? R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_forward_white_24dp);
            }
        }
        items[2] = new Item(getString(R.string.eliminar), R.drawable.ic_action_borrar);

        _adapter = new ArrayAdapter<Item>(getActivity().getApplicationContext(),
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View fila = super.getView(position, convertView, parent);
                TextView tv = (TextView) fila.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                return fila;
            }
        };

        _lvTareas = (ListView) v.findViewById(R.id.lvTareas);
        _lvTareas.setEmptyView(v.findViewById(R.id.tvVacia));
        _lvTareas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                mostrarOpciones(id, view);
                return true;
            }
        });
        _lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The lists are read again when MainActivity resumes.
                startActivity(new Intent(getActivity(), CrearTareaActivity.class)
                        .putExtra(PorHacer.ID, id).putExtra(PorHacer.TAREA, PorHacer.EDITAR));
            }
        });
        _lvTareas.setAdapter(crearAdapter(consultar(_estado)));
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // As in PorHacer, the cursor of the list's last refresh is closed with the page.
        if (_lvTareas != null)
            ((CursorAdapter) _lvTareas.getAdapter()).changeCursor(null);
    }

    private void mostrarOpciones(final long id, final View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        b.setTitle(R.string.seleccioneOperacion);
        b.setAdapter(_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item < 2)
                    mover(id, view, _destinos[item]);
                else
                    preguntarSeguroEliminar(id, view);
                dialog.dismiss();
            }
        });
        AlertDialog d = b.create();
        d.show();
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The row slides out, back toward to-do or forward toward done, and the state changes when the
     * slide ends.
     */
    private void mover(final long id, final View view, final int estado) {
        TranslateAnimation deslizar = estado < _estado ? MainActivity._taDerechaAIzquierda : MainActivity._taIzquierdaADerecha;
        deslizar.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                view.clearAnimation();
                cambiarEstadoTarea(id, estado);
                refrescarListas();
                MiToast.muestra(MainActivity._context, R.string.estadoCambiado);
            }
        });
        view.startAnimation(deslizar);
    }

    private void preguntarSeguroEliminar(final long id, final View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        b.setTitle(R.string.vaAEliminar);
        b.setMessage(R.string.estaSeguro);
        b.setIcon(R.drawable.ic_action_borrar);
        b.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // As in PorHacer: the row fades for a second, then the lists are read again.
                Animation a = new AlphaAnimation(1.00f, 0.00f);
                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(1000);
                view.startAnimation(a);
                _lvTareas.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrescarListas();
                        MiToast.muestra(MainActivity._context, R.string.tareaEliminada);
                    }
                }, 1000);

                Tarea tarea = AccesoTareas.getTarea((int) id);
                if (tarea != null && tarea.getAlarmaActivada() == TareasCursorAdapter.ACTIVADA)
                    CrearTareaActivity.cancelarNotificacion((int) id);
                AccesoTareas.eliminarTarea((int) id);
                d.dismiss();
            }
        });
        b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * The dates follow the edit screen's rules: to-do starts again today with no start or end,
     * doing starts today with no end, and done ends today with its alarm off and cancelled.
     */
    @SuppressLint("SimpleDateFormat")
    static void cambiarEstadoTarea(long id, int estado) {
        Tarea tarea = AccesoTareas.getTarea((int) id);
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (estado == TareasCursorAdapter.POR_HACER) {
            tarea.setFechaCreacion(hoy);
            tarea.setFechaComienzo("");
            tarea.setFechaFin("");
        } else if (estado == TareasCursorAdapter.HACIENDO) {
            tarea.setFechaComienzo(hoy);
            tarea.setFechaFin("");
        } else {
            tarea.setFechaFin(hoy);
            if (tarea.getAlarmaActivada() == TareasCursorAdapter.ACTIVADA) {
                tarea.setAlarmaActivada(TareasCursorAdapter.DESACTIVADA);
                CrearTareaActivity.cancelarNotificacion((int) id);
            }
        }
        tarea.setEstado(estado);
        AccesoTareas.actualizaTarea((int) id, tarea);
    }

    private static void refrescarListas() {
        PorHacer.refrescarTareas();
        Haciendo.refrescarTareas();
        Hecho.refrescarTareas();
        MainActivity.actualizarNumerosTareas();
    }

    /** The tasks in this estado, in the saved order. */
    private static Cursor consultar(int estado) {
        return AccesoTareas.getWritableDatabase(MainActivity._context).rawQuery(
                SELECT_TAREAS + Preferencias.getTipoOrdenacion(MainActivity._context), new String[] { String.valueOf(estado) });
    }

    /**
     * As PorHacer's: skipped while MainActivity is not active, and until the page has built its
     * list.
     */
    static void refrescar(CursorAdapter adapter, int estado) {
        if (MainActivity._activa && adapter != null)
            adapter.changeCursor(consultar(estado));
    }
}
