/*
 * Shows the to-do tasks (rows with estado = 0) in a list, sorted by a clause from Preferencias,
 * and lets the user create, edit, advance or delete them. onCreateView opens the database and a
 * cursor, keeping the database and the list adapter in static fields so the static refrescarTareas
 * can requery from other screens or callbacks. A short tap opens CrearTareaActivity to edit the
 * task. A long tap opens an options dialog whose choices animate the row and then change the
 * task's state or ask before deleting it. Creation and editing return through onActivityResult,
 * which refreshes the list on success, and onDestroy releases the cursor and database.
 */
package info.syviren.taskspremium.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class PorHacer extends Fragment {
    private ListView _lvTareasPorHacer;
    /**
     * Icon-and-text choices shown by mostrarOpciones, built once in onCreateView.
     */
    private ListAdapter _adapter;
    /**
     * Cursor from the first query in onCreateView; later refreshes hand new cursors straight to
     * the adapter instead of storing them here.
     */
    private Cursor _cursor;
    /**
     * Static so that refrescarTareas, which runs without a fragment instance, can requery; both
     * are only set in onCreateView.
     */
    public static SQLiteDatabase _dbTareas;
    public static TareasCursorAdapter _tareasCursorAdapter;
    /**
     * Ends with a space so the sort clause from Preferencias can be appended directly when the
     * query is built.
     */
    private static final String SELECT_TAREAS_POR_HACER = "SELECT _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada," +
            "fecha_hora_tope,alarma_activada,fecha_hora_alarma " +
            "FROM tareas  where estado = 0 ";
    /**
     * Intent extra keys: ID holds the task id as a long, and TAREA holds CREAR or EDITAR to pick
     * the mode.
     */
    public static final String ID = "id";
    public static final String TAREA = "tarea";
    public static final int CREAR = 0;
    public static final int EDITAR = 1;

    /**
     * Used for both create and edit launches, so onActivityResult refreshes after either one.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);

        // Other request codes, and any result other than RESULT_OK such as a cancelled edit, leave
        // the list as it is.
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    refrescarTareas();
                }
                break;
        }
    }

    /**
     * Crea en tiempo de ejecución los recursos necesarios para la actividad
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.por_hacer, container, false);

        // Diálogo con iconos
        final Item[] items = {
                new Item(
                        getString(R.string.cambiarHaciendo),
                        R.drawable.ic_arrow_forward_white_24dp),
                new Item(getString(R.string.cambiarHecho),
                        R.drawable.ic_arrow_forward_white_24dp),
                new Item(getString(R.string.eliminar),
                        R.drawable.ic_action_borrar) };

        // Item order must match the case numbers in mostrarOpciones: 0 moves the task to Haciendo,
        // 1 marks it done, 2 deletes it.
        _adapter = new ArrayAdapter<Item>(getActivity()
                .getApplicationContext(),
                android.R.layout.select_dialog_item, android.R.id.text1,
                items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // Puts each item's icon to the left of its label, looked up by the same position
                // as the row.
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                // Converts 5 dp to pixels with rounding: at density 2.0, 5 * 2.0 + 0.5 = 10.5,
                // truncated to 10 px; at density 1.5 it gives 8.0, so 8 px.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };


        // Se enlazan las referencias
        _lvTareasPorHacer = (ListView) v.findViewById(R.id.lvTareasPorHacer);
        final View tvVacia = v.findViewById(R.id.tvVacia);

        // Asociamos la vista vacía
        _lvTareasPorHacer.setEmptyView(tvVacia);

        // Si pulsa la tarea largo, mostramos opciones
        _lvTareasPorHacer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                mostrarOpciones(id, view);
                // Returning true consumes the long press, so the short-tap editor does not also
                // open.
                return true;
            }
        });

        // Si pulsa la tarea corto, se edita
        _lvTareasPorHacer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The row id the adapter gives is used as the task id.
                editar(id);
            }
        });

        // If the database cannot be opened, an error toast is shown and the host activity is
        // finished instead of showing an empty list.
        _dbTareas = AccesoTareas.getWritableDatabase(getActivity());
        if (_dbTareas != null) {
            // Obtiene las tareas por hacer.
            _cursor = _dbTareas.rawQuery(SELECT_TAREAS_POR_HACER + Preferencias.getTipoOrdenacion(getContext()), null );
            _tareasCursorAdapter = new TareasCursorAdapter(getActivity(), _cursor, true);
            _lvTareasPorHacer.setAdapter(_tareasCursorAdapter);
        }else{
            MiToast.muestra(getActivity(), R.string.errorBD);
            getActivity().finish();
        }

        Button btNueva = (Button) v.findViewById(R.id.btNueva);
        btNueva.setOnClickListener(new OnClickListenerInterno());

        // animar
        Animation a = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.pop_up_anim);
        // Plays the pop-up animation on the new-task button each time the view is created.
        btNueva.startAnimation(a);

        return v;
    }

    /*
     * ***************************************
     * *****    MAS DE 10 TAREAS   ******
     * ***************************************
     */
    private void mostrarMasDe10Tareas() {
        final Dialog d = new Dialog(getContext());
        // Window features must be requested before setContentView; the left icon drawable is set
        // after the content exists.
        d.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        d.setContentView(R.layout.mas_de_10_tareas);
        d.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_info_outline_white_24dp);
        d.setTitle(R.string.oopsMasDe10Tareas);
        d.setCancelable(true);

        Button btIrAPlayStore = (Button) d.findViewById(R.id.btIrAPlayStore);
        btIrAPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button sends the user to the store page through MainActivity, then closes
                // this dialog.
                MainActivity.goToPlayStore();
                d.dismiss();
            }
        });
        d.show();
    }

    /*
     * ***************************************
     * ********    OPCIONES   ********
     * ***************************************
     */
    private void mostrarOpciones(final long id, final View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

        b.setTitle(R.string.seleccioneOperacion);
        b.setAdapter(_adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: // Haciendo
                        // The animation object is shared through MainActivity, so each choice
                        // replaces its listener. The state change runs only when the slide ends,
                        // then Haciendo's list is refreshed too and the task counts are updated.
                        MainActivity._taIzquierdaADerecha.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0) {
                            }

                            public void onAnimationRepeat(Animation arg0) {
                            }

                            public void onAnimationEnd(Animation arg0) {
                                view.clearAnimation();
                                cambiarEstadoTarea(id, TareasCursorAdapter.HACIENDO);
                                Haciendo.refrescarTareas();
                                MainActivity.actualizarNumerosTareas();
                            }
                        });
                        view.startAnimation(MainActivity._taIzquierdaADerecha);
                        break;

                    case 1: // Hecho
                        MainActivity._taIzquierdaADerecha.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0) {
                            }

                            public void onAnimationRepeat(Animation arg0) {
                            }

                            public void onAnimationEnd(Animation arg0) {
                                view.clearAnimation();
                                // Read before cambiarEstadoTarea saves the task as done with its
                                // alarm off, so this check still sees whether an alarm was on and
                                // cancels its notification.
                                Tarea tarea = AccesoTareas.getTarea((int)id);
                                cambiarEstadoTarea(id, TareasCursorAdapter.HECHA);
                                MainActivity.actualizarNumerosTareas();

                                if(tarea.getAlarmaActivada() == TareasCursorAdapter.ACTIVADA){
                                    tarea.setAlarmaActivada(TareasCursorAdapter.DESACTIVADA);
                                    CrearTareaActivity.cancelarNotificacion((int) id);
                                }
                            }
                        });
                        view.startAnimation(MainActivity._taIzquierdaADerecha);
                        break;

                    case 2: //Eliminar
                        preguntarSeguroEliminar(id, view);
                        break;
                }
                // Closes the options dialog for every choice; deleting then opens its own
                // confirmation.
                dialog.dismiss();
            }
        });

        AlertDialog d = b.create();
        d.show();
        // Makes the shown dialog span the full width, while its height still wraps the three
        // items.
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /*
     * ***************************************
     * ********   PREGUNTAR ELIMINAR   *********
     * ***************************************
     */
    private void preguntarSeguroEliminar(final long id, final View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        b.setTitle(R.string.vaAEliminar);
        b.setMessage(R.string.estaSeguro);
        b.setIcon(R.drawable.ic_action_borrar);

        b.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {

                // Fades the row out over 1000 ms; the refresh below is posted with the same delay,
                // so the row leaves the list only after the fade.
                Animation a = new AlphaAnimation(1.00f, 0.00f);
                a.setInterpolator(new AccelerateInterpolator());
                a.setStartOffset(0);
                a.setDuration(1000);
                view.startAnimation(a);
                final int tiempoEspera = 1000;
                _lvTareasPorHacer.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity.actualizarNumerosTareas();
                        refrescarTareas();
                        MiToast.muestra(getActivity(), R.string.tareaEliminada);
                    }
                }, tiempoEspera);

                // The alarm check must read the task before eliminarTarea removes it; a null task
                // skips the cancel.
                Tarea tarea = AccesoTareas.getTarea((int) id);
                if (tarea != null) {
                    if (tarea.getAlarmaActivada() == TareasCursorAdapter.ACTIVADA) {
                        CrearTareaActivity.cancelarNotificacion((int)id);
                    }
                }
                // Deletion runs at once while the row is still fading; only the list refresh and
                // toast wait.
                AccesoTareas.eliminarTarea((int)id);

                d.dismiss();
            }
        });
        b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        AlertDialog d = b.create();
        d.show();
    }

    /*
     * ***************************************
     * ******    EDITAR   *****
     * ***************************************
     */
    private void editar(long id) {
        // Sends the task id and the EDITAR mode; the result comes back to onActivityResult under
        // REQUEST_CODE.
        Intent i = new Intent(getActivity(), CrearTareaActivity.class);
        i.putExtra(ID, id);
        i.putExtra(TAREA, EDITAR);
        startActivityForResult(i, PorHacer.REQUEST_CODE);
    }

    /*
     * ***************************************
     * ********   CAMBIAR ESTADO TAREA   ********
     * ***************************************
     */
    @SuppressLint("SimpleDateFormat")
    private void cambiarEstadoTarea(long id, int estado) {

        Tarea tarea = AccesoTareas.getTarea((int)id);

        // Only HACIENDO and HECHA change fields. Any other value saves the task unchanged but still
        // refreshes and shows the toast.
        if(estado == TareasCursorAdapter.HACIENDO){
            // Both dates use the yyyy-MM-dd pattern: the current device day, zero-padded to ten
            // characters, with no time part.
            String fechaComienzo = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            tarea.setEstado(TareasCursorAdapter.HACIENDO);
            tarea.setFechaComienzo(fechaComienzo);

        }else if(estado == TareasCursorAdapter.HECHA) {
            String fechaFin = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            tarea.setEstado(TareasCursorAdapter.HECHA);
            tarea.setAlarmaActivada(TareasCursorAdapter.DESACTIVADA);
            tarea.setFechaFin(fechaFin);

        }

        // Saving before refrescarTareas matters: the requery only drops the row once its stored
        // estado is no longer 0.
        AccesoTareas.actualizaTarea((int)id, tarea);
        refrescarTareas();

        MiToast.muestra(MainActivity._context, R.string.estadoCambiado);
    }

    /*
     * ***************************************
     * ******    REFRESCAR TAREAS     ********
     * ***************************************
     */
    public static void refrescarTareas() {
        // Does nothing while MainActivity._activa is false; otherwise it needs onCreateView to
        // have set _dbTareas and _tareasCursorAdapter. The sort clause is read again each time, so
        // a changed preference applies on the next refresh, using MainActivity._context because a
        // static method has no fragment context.
        if (MainActivity._activa) {
            _tareasCursorAdapter.changeCursor(_dbTareas.rawQuery(SELECT_TAREAS_POR_HACER + Preferencias.getTipoOrdenacion(MainActivity._context), null));
            _tareasCursorAdapter.notifyDataSetChanged();
        }
    }

    /*
     * ***************************************
     * ******   LISTENERS INTERNOS   ******
     * ***************************************
     */
    private class OnClickListenerInterno implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Opens CrearTareaActivity in create mode with no ID extra; a RESULT_OK return
            // refreshes the list.
            Intent i = new Intent(getActivity(), CrearTareaActivity.class);
            i.putExtra(TAREA, CREAR);
            startActivityForResult(i, PorHacer.REQUEST_CODE);

        }
    }

    /*
     * ***************************************
     * ************   Destruir   **************
     * ***************************************
     */
    public void onDestroy() {
        // Closes the first cursor, then detaches the adapter's current one, and closes the shared
        // database last, only if it is still open.
        super.onDestroy();
        if (_cursor != null)
            _cursor.close();
        // The list's cursor is the one of the last refresh.
        if (_tareasCursorAdapter != null)
            _tareasCursorAdapter.changeCursor(null);
        if (_dbTareas != null && _dbTareas.isOpen())
            _dbTareas.close();
    }
}
