/*
 * Hosts the screen that creates a new task or edits an existing one, then saves it through
 * AccesoTareas. Button tags hold the UI state: the deadline and alarm buttons carry ACTIVADA or
 * DESACTIVADA, and the priority button carries the priority level. FechaHora picks each date and
 * hour, and onActivityResult copies the result into SQLite-format strings kept in fields. On save,
 * those fields and tags become a Tarea, which is inserted or updated. The alarm is then scheduled
 * or cancelled through AlarmManager, comparing the new state with a snapshot taken in onCreate.
 * Finally the three list fragments, the task counters and any home-screen widget are refreshed.
 */
package info.syviren.taskspremium.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.fragments.Haciendo;
import info.syviren.taskspremium.fragments.Hecho;
import info.syviren.taskspremium.fragments.PorHacer;
import info.syviren.taskspremium.notifications.MiBroadcastReceiver;
import info.syviren.taskspremium.utilities.ColorAlarma;
import info.syviren.taskspremium.utilities.Fecha;
import info.syviren.taskspremium.utilities.MiToast;
import info.syviren.taskspremium.widget.TasksWidget;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase que pone en pantalla la actividad de crear o editar una tarea.
 *
 */
@SuppressLint("SimpleDateFormat")
public class CrearTareaActivity extends Activity {

    /**
     * Static and set just before each startActivityForResult call. onActivityResult reads its own
     * requestCode argument instead, so this only mirrors the last request made.
     */
    public static int REQUEST_CODE;
    /**
     * Deadline in milliseconds, static so it is shared across instances. onCreate and clearing the
     * deadline reset it to 0. It is filled by Date.parse on a picked date, or from the stored
     * deadline when editing.
     */
    public static long _fechaTopeSeleccionada = 0;
    /**
     * Request codes that tell onActivityResult whether FechaHora returned a deadline or an alarm
     * time.
     */
    public static final int PONER_FECHA_TOPE = 1;
    public static final int PONER_ALARMA = 2;
    /**
     * Flag values kept both in the deadline and alarm button tags and in the Tarea activation
     * fields, so they are compared directly against each other.
     */
    public static final int ACTIVADA = 1;
    public static final int DESACTIVADA = 0;
    /**
     * Intent extra key that carries the task id to MiBroadcastReceiver. The same id is also the
     * PendingIntent request code.
     */
    public static final String NOTIFICACION_ID = "notificacionId";
    public static final String FECHA_HORA_ALARMA = "fechaHoraAlarma";
    private Activity _activity;
    private RadioGroup _rgEstadoTarea;
    private EditText _etDescripcion;
    private TextView _tvEstadoFechaTope;
    private TextView _tvEstadoAlarma;
    private TextView _tvFechaTopeSeleccionada;
    private TextView _tvHoraTopeSeleccionada;
    private TextView _tvFechaAlarmaSeleccionada;
    private TextView _tvHoraAlarmaSeleccionada;
    private TextView _tvPrioridadSeleccionada;
    private CheckBox _cbAnadirCalendario;
    private Button _btCrearEditarTarea;
    private ImageButton _ibFechaTope;
    private ImageButton _ibAlarma;
    private ImageButton _ibPrioridad;
    /**
     * Both strings stay empty until a value is picked or loaded from the task. They are saved as
     * they are, even when the matching flag is off.
     */
    private String _fechaHoraAlarmaSeleccionadaFormatoSQLite = "";
    private String _fechaHoraTopeSeleccionadaFormatoSQLite = "";
    /**
     * Snapshot of the stored alarm taken in onCreate. On save it decides whether the system alarm
     * must be created, cancelled or rescheduled.
     */
    private boolean _alarmaActivaAlEntrar = false;
    private long _horaAlarmaInicialAlEntrar = 0;
    /**
     * Id of the task being edited. It is read as a long extra from the list and as an int extra
     * from the widget, then cast to int for every database and alarm call.
     */
    private long _id;
    private Tarea _tarea;
    private Intent _intent;

    /**
     * Set by any touch on the form (state, priority, deadline, alarm, focusing the description).
     * When true, the back key asks for confirmation instead of closing.
     */
    private boolean _hayCambios = false;

    /**
     * Actualiza el widget.
     */
    private void actualizaWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // Finds every placed instance of TasksWidget. The update broadcast is only sent when at
        // least one exists, so no broadcast goes out if the widget is not on the home screen.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), TasksWidget.class));

        if (appWidgetIds.length > 0) {
            Intent intent = new Intent(this, TasksWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            sendBroadcast(intent);
        }
    }

    /**
     * Según el nivel de prioridad, en el botón correspondiente a la prioridad se pondrá el círculo con el color de la prioridad.
     * @param prioridad: Nivel de prioridad (0 baja, 1 media, 2 alta).
     */
    private void cambiarPrioridad(int prioridad) {
        // The tag set here is what onClickPrioridad and the save method read back later. A value
        // that matches none of the three constants leaves the button and label unchanged.
        switch(prioridad) {
            case TareasCursorAdapter.PRIORIDAD_BAJA:
                _ibPrioridad.setBackgroundResource(R.drawable.ic_baja);
                _ibPrioridad.setTag(TareasCursorAdapter.PRIORIDAD_BAJA);
                _tvPrioridadSeleccionada.setText(R.string.prioridadBaja);
                break;
            case TareasCursorAdapter.PRIORIDAD_MEDIA:
                _ibPrioridad.setBackgroundResource(R.drawable.ic_media);
                _ibPrioridad.setTag(TareasCursorAdapter.PRIORIDAD_MEDIA);
                _tvPrioridadSeleccionada.setText(R.string.prioridadMedia);
                break;
            case TareasCursorAdapter.PRIORIDAD_ALTA:
                _ibPrioridad.setBackgroundResource(R.drawable.ic_alta);
                _ibPrioridad.setTag(TareasCursorAdapter.PRIORIDAD_ALTA);
                _tvPrioridadSeleccionada.setText(R.string.prioridadAlta);
                break;
        }
    }

    /**
     * Cancela la notificación seleccionada.
     * @param notif_id: El ID de la notificación a cancelar.
     */
    public static void cancelarNotificacion(int notif_id) {
        // Static so it can be called without an activity instance. It relies on
        // MainActivity._context, which onCreate fills in when it is null. The rebuilt intent has
        // the same receiver class and the same request code as the one scheduled. PendingIntent
        // matching ignores extras and these flags, so this finds and cancels that alarm.
        AlarmManager alarmManager = (AlarmManager) MainActivity._context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(MainActivity._context, MiBroadcastReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        alarmIntent.putExtra(NOTIFICACION_ID, notif_id);
        alarmManager.cancel(PendingIntent.getBroadcast(MainActivity._context, notif_id, alarmIntent, 0));
    }

    /**
     * Desactiva la alarma de la tarea que estamos actualizando. Pone todos los iconos y textos que
     * informan del estado de la alarma en "Desactivada".
     */
    private void desactivarAlarma() {
        // Only resets the UI and the tag. Any alarm already scheduled in AlarmManager is cancelled
        // later, on save, when alarma_est ends up DESACTIVADA.
        _ibAlarma.setTag(DESACTIVADA);
        _tvEstadoAlarma.setText(R.string.desactivada);
        _tvFechaAlarmaSeleccionada.setText(null);
        _tvHoraAlarmaSeleccionada.setText(null);
        _ibAlarma.setImageResource(R.drawable.ic_alarma_desactivada_36dp);
        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
        _ibAlarma.startAnimation(a);
    }

    /**
     * Crea una nueva actividad para seleccionar la hora de la alarma (si es posible)
     */
    private void ponerAlarma() {
        // FechaHora returns FECHA and HORA strings. onActivityResult checks them before accepting
        // them as an alarm.
        Intent i = new Intent(getApplicationContext(),FechaHora.class);
        REQUEST_CODE = PONER_ALARMA;
        startActivityForResult(i,REQUEST_CODE);
    }

    /**
     * Crea una nueva actividad para seleccionar la fecha tope de la tarea
     */
    private void ponerFechaTope() {
        Intent i = new Intent(getApplicationContext(),FechaHora.class);
        REQUEST_CODE = PONER_FECHA_TOPE;
        startActivityForResult(i,REQUEST_CODE);
    }

    /**
     * Devuelve el estado seleccionado en el RadioGroup.
     * @return El estado seleccionado (0 por hacer, 1 haciendo, 2 hecho).
     */
    private int recogerEstadoRadioGroup() {
        // Defaults to POR_HACER. This covers both the rbPorHacer button and the case where no
        // button is checked.
        int estadoTarea = TareasCursorAdapter.POR_HACER;
        switch (_rgEstadoTarea.getCheckedRadioButtonId()) {

            case R.id.rbHaciendo:
                estadoTarea = TareasCursorAdapter.HACIENDO;
                break;
            case R.id.rbHecho:
                estadoTarea = TareasCursorAdapter.HECHA;
                break;
        }
        return estadoTarea;
    }

    /**
     * Si hiciéramos cambios en una tarea, los datos se perderían tras pulsar el botón atrás. Mostramos
     * un cuadro de diálogo por lo que podemos cancelar esa acción.
     */
    private void salirSinGuardar() {
        // Shown only when _hayCambios is true. "Yes" finishes directly, so onBackPressed is not
        // re-entered. "No" just closes the dialog and keeps the edits.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(R.string.salir);
        builder.setMessage(R.string.salirSinGuardar);
        builder.setIcon(R.drawable.ic_info_outline_white_24dp);
        builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _activity.finish();
                    }
                });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Crea o actualiza la notificación.
     * @param notif_id: El ID de la notificación.
     */
    public void crearActualizarNotificacion(int notif_id) {
        // Schedules from the current _fechaHoraAlarmaSeleccionadaFormatoSQLite, so that field must
        // be set before calling. FLAG_UPDATE_CURRENT together with the task id as request code
        // makes a repeated call replace the earlier alarm for the same task instead of adding a
        // second one.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), MiBroadcastReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        alarmIntent.putExtra(NOTIFICACION_ID, notif_id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notif_id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long tiempoNotif = Fecha.convertirDeSQLiteFechaHoraAUnixTime(_fechaHoraAlarmaSeleccionadaFormatoSQLite);
        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device when the time is reached.
        alarmManager.set(AlarmManager.RTC_WAKEUP, tiempoNotif, pendingIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker (any result other than RESULT_OK) leaves all fields untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == PONER_FECHA_TOPE) {
                // The add-to-calendar checkbox is only revealed when creating a task, because only
                // the create branch of the save method reads it.
                if (_intent.getIntExtra(PorHacer.TAREA,-1) == PorHacer.CREAR) {
                    _cbAnadirCalendario.setVisibility(View.VISIBLE);
                }
                // Parsed from the date string alone, so the picked hour does not affect this
                // value. The full date and hour go into the SQLite string on the next line.
                _fechaTopeSeleccionada = Date.parse(data.getStringExtra(FechaHora.FECHA));
                _fechaHoraTopeSeleccionadaFormatoSQLite = Fecha.convertirFechaSQLite(data.getStringExtra(FechaHora.FECHA), data.getStringExtra(FechaHora.HORA));
                String fechaFormateada = Fecha.formatearFecha(data.getStringExtra(FechaHora.FECHA));
                _tvFechaTopeSeleccionada.setText(fechaFormateada);
                // The hour before the colon chooses the suffix. For example "09:15" gives 9, which
                // is below 12, so the label shows "09:15 a.m.". "14:30" gives 14, so it shows
                // "14:30 p.m.".
                int hora = Integer.parseInt((data.getStringExtra(FechaHora.HORA)).split(":")[0]);
                _tvHoraTopeSeleccionada.setText(data.getStringExtra(FechaHora.HORA) + (hora < 12 ? " a.m." : " p.m."));
                _ibFechaTope.setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
                _tvEstadoFechaTope.setText(R.string.activada);
                _ibFechaTope.setTag(ACTIVADA);
                Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
                _ibFechaTope.startAnimation(a);
                // The background colour is worked out by ColorAlarma from the new deadline string.
                _ibFechaTope.setBackgroundColor(ColorAlarma.getColorAlarma(_fechaHoraTopeSeleccionadaFormatoSQLite, this));
            } else if (requestCode == PONER_ALARMA) {
                //Calculamos la fechaHora y si es correcta la alarma y anterior a fecha tope la ponemos
                _fechaHoraAlarmaSeleccionadaFormatoSQLite = Fecha.convertirFechaSQLite(data.getStringExtra(FechaHora.FECHA), data.getStringExtra(FechaHora.HORA));
                // An alarm in the past or at the current millisecond is rejected with a toast and
                // a short vibration.
                if (Fecha.convertirDeSQLiteFechaHoraAUnixTime(_fechaHoraAlarmaSeleccionadaFormatoSQLite) > System.currentTimeMillis()) {
                    // Plain string comparison of the two SQLite-format values. The alarm is
                    // accepted when it sorts before the deadline or equals it, and rejected
                    // otherwise.
                    if (_fechaHoraAlarmaSeleccionadaFormatoSQLite.compareTo(_fechaHoraTopeSeleccionadaFormatoSQLite) <= 0) {
                        _ibFechaTope.setTag(ACTIVADA);
                        _tvFechaAlarmaSeleccionada.setText(Fecha.formatearFecha(data.getStringExtra(FechaHora.FECHA)));
                        int hora = Integer.parseInt((data.getStringExtra(FechaHora.HORA)).split(":")[0]);
                        _tvHoraAlarmaSeleccionada.setText(data.getStringExtra(FechaHora.HORA) + (hora < 12 ? " a.m." : " p.m."));
                        _ibAlarma.setTag(ACTIVADA);
                        _ibAlarma.setImageResource(R.drawable.ic_alarma_activada_36dp);
                        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
                        _ibAlarma.startAnimation(a);
                        _tvEstadoAlarma.setText(R.string.activada);
                    }
                    else {
                        MiToast.muestra(getApplicationContext(), R.string.avisoAlarmaAnteriorOIgual);
                    }
                }
                else {
                    MiToast.muestra(getApplicationContext(), R.string.errorHoraAlarma);
                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(100);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without pending changes the default behaviour closes the activity with no prompt.
        if (_hayCambios) {
            salirSinGuardar();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Marca que hay cambios sin guardar al cambiar el estado de la tarea.
     * @param v: El RadioButton que ha sido pulsado.
     */
    public void onClickCambiarEstado(View v) {
        _hayCambios = true;
    }

    /**
     * Crea o actualiza la tarea.
     * @param v: El botón que ha sido pulsado.
     */
    public void onClickNuevaTareaEditarTarea(View v) {
        String descripcion;
        int prioridad;
        String fecha;

        // Fetched again here and not taken from the field, so the method still works when called
        // from a layout onClick.
        _etDescripcion = (EditText) findViewById(R.id.etDescripcion);
        descripcion = _etDescripcion.getText().toString();

        // If the priority button was never tapped its tag is null, and the task is saved with low
        // priority.
        Integer tagPrioridad = (Integer) findViewById(R.id.ibPrioridad).getTag();

        prioridad = (tagPrioridad == null) ? TareasCursorAdapter.PRIORIDAD_BAJA : tagPrioridad.intValue();

        // Today's date as yyyy-MM-dd. It is used as the creation date of a new task.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        fecha = sdf.format(new Date());

        int alarma_est;
        int tope_est;

        // An empty description saves nothing. It only vibrates and shows a warning, and the
        // activity stays open.
        if (descripcion.length() != 0) {//Comprobamos que el campo descripción no esté vacío

            // An alarm counts only while a deadline is set, so alarma_est is ACTIVADA only when
            // tope_est is.
            if (_ibFechaTope.getTag() != null && ((Integer)_ibFechaTope.getTag()) == ACTIVADA) {//Si hay fecha tope...
                // The alarm tag is set to DESACTIVADA in onCreate, so it is never null when this
                // cast runs.
                if (((Integer)_ibAlarma.getTag()) == ACTIVADA) {
                    alarma_est = ACTIVADA;
                    tope_est = ACTIVADA;
                }
                else {
                    alarma_est = DESACTIVADA;
                    tope_est = ACTIVADA;
                }
            }
            else {
                alarma_est = DESACTIVADA;
                tope_est = DESACTIVADA;
            }

            // Editing needs a TAREA other than CREAR together with either extra present. CREAR,
            // or neither extra, creates a new task.
            if (_intent.getIntExtra(PorHacer.TAREA,-1) != PorHacer.CREAR && (_intent.getIntExtra(PorHacer.TAREA,-1) != -1 || _intent.getIntExtra(TasksWidget.ID_TAREA,-1) != -1)) {//Editamos tarea
                if (_intent.getIntExtra(PorHacer.TAREA,-1) == PorHacer.EDITAR || _intent.getIntExtra(TasksWidget.ID_TAREA,-1) != -1) {//Hemos pinchado en una tarea
                    // The task is loaded again from the database, not taken from _tarea. The form
                    // values then overwrite its fields.
                    Tarea tarea = AccesoTareas.getTarea((int) _id);
                    tarea.setDescripcion(descripcion);
                    tarea.setPrioridad(prioridad);
                    tarea.setTopeActivada(tope_est);
                    tarea.setFechaHoraTope(_fechaHoraTopeSeleccionadaFormatoSQLite);
                    tarea.setAlarmaActivada(alarma_est);
                    tarea.setFechaHoraAlarma(_fechaHoraAlarmaSeleccionadaFormatoSQLite);
                    // Dates change only when the state actually changes, whatever the previous
                    // state was. Going to HACIENDO stamps today as start and clears the end. Going
                    // to HECHA stamps today as end. Going to POR_HACER resets creation to today and
                    // clears start and end.
                    if (tarea.getEstado() != recogerEstadoRadioGroup()) {
                        // recogerEstadoRadioGroup is called again for each check. It reads the
                        // same radio selection every time, so all calls agree.
                        if (recogerEstadoRadioGroup() == TareasCursorAdapter.HACIENDO) {//De POR_HACER a HACIENDO
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            tarea.setFechaComienzo(sdf.format(new Date()));
                            tarea.setFechaFin("");
                        }
                        else if (recogerEstadoRadioGroup() == TareasCursorAdapter.HECHA) {//De HACIENDO a HECHO
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            tarea.setFechaFin(sdf.format(new Date()));
                            // getAlarmaActivada returns the alarma_est set above, so this tests
                            // the alarm as it is being saved, not as it was stored.
                            if (tarea.getAlarmaActivada() == ACTIVADA) {//Si la alarma está activada
                                // Only an alarm that has not fired yet is switched off and
                                // cancelled when the task moves to done, and is not set again
                                // below. One already in the past keeps its stored flag.
                                if (Fecha.convertirDeSQLiteFechaHoraAUnixTime(tarea.getFechaHoraAlarma()) >= System.currentTimeMillis()) {
                                    tarea.setAlarmaActivada(DESACTIVADA);
                                    alarma_est = DESACTIVADA;
                                    cancelarNotificacion((int) _id);
                                    MiToast.muestra(MainActivity._context, R.string.alarmaDesactivada);
                                }
                            }
                        }
                        else {//A POR HACER
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            tarea.setFechaCreacion(sdf.format(new Date()));
                            tarea.setFechaFin("");
                            tarea.setFechaComienzo("");
                        }
                    }
                    // The state is written after the date changes, so the comparison above still
                    // sees the old stored state.
                    tarea.setEstado(recogerEstadoRadioGroup());
                    // Written before the alarm handling below. A failing AlarmManager call would
                    // therefore leave the task saved but its alarm out of step.
                    AccesoTareas.actualizaTarea( (int) _id, tarea);
                    MiToast.muestra(this, R.string.tareaActualizada);
                    // The entry snapshot is compared with the final alarma_est. Off to on
                    // schedules, on to off cancels, and on to on only reschedules when the time
                    // differs. For example, a stored alarm at T and a new one at T + 60000 ms is
                    // moved; the same T is left alone.
                    if (_alarmaActivaAlEntrar == false && alarma_est == ACTIVADA) {//Si no estaba activa al entrar y ahora sí, actualizamos alarma
                        crearActualizarNotificacion((int) _id);
                    }
                    else if (_alarmaActivaAlEntrar == true && alarma_est == DESACTIVADA) {//Si estaba activa al entrar y ahora ya no, desactivamos alarma
                        cancelarNotificacion((int) _id);
                    }
                    else if (alarma_est == ACTIVADA) {//Alarmas activas al entrar y al salir y puede que distinta, actualizamos alarma
                        if (_horaAlarmaInicialAlEntrar != Fecha.convertirDeSQLiteFechaHoraAUnixTime(_fechaHoraAlarmaSeleccionadaFormatoSQLite)) {
                            crearActualizarNotificacion((int) _id);
                        }
                    }
                }
            }
            else {//Nueva tarea
                // A new task only gets start or end dates when it is created already in HACIENDO
                // or HECHA. A POR_HACER task gets neither.
                Tarea tarea = new Tarea();
                tarea.setDescripcion(descripcion);
                tarea.setPrioridad(prioridad);
                tarea.setFechaCreacion(fecha);
                tarea.setTopeActivada(tope_est);
                tarea.setFechaHoraTope(_fechaHoraTopeSeleccionadaFormatoSQLite);
                tarea.setAlarmaActivada(alarma_est);
                tarea.setFechaHoraAlarma(_fechaHoraAlarmaSeleccionadaFormatoSQLite);
                tarea.setEstado(recogerEstadoRadioGroup());
                if (tarea.getEstado() == TareasCursorAdapter.HACIENDO) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    tarea.setFechaComienzo(sdf.format(new Date()));
                }
                if (tarea.getEstado() == TareasCursorAdapter.HECHA) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    tarea.setFechaFin(sdf.format(new Date()));
                }
                // The id returned by the insert becomes the notification request code, which lets
                // a later edit or delete cancel it with the same id.
                int nuevoId = AccesoTareas.insertarTarea(tarea);
                MiToast.muestra(this, R.string.nuevaTareaInsertada);
                // Both alarm and calendar actions require an active deadline, so an alarm tag left
                // on without a deadline is never scheduled.
                if (tope_est == ACTIVADA) {
                    if (((Integer) _ibAlarma.getTag()) == ACTIVADA) {
                        crearActualizarNotificacion(nuevoId);
                    }
                    // Opens the calendar app's insert screen with the deadline as the start time
                    // and the description as the title. The event is only created if the user
                    // confirms it there.
                    if (_cbAnadirCalendario.isChecked() == true) {//Añadir evento con fecha tope activada
                        Intent i = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Fecha.convertirDeSQLiteFechaHoraAUnixTime(_fechaHoraTopeSeleccionadaFormatoSQLite))
                                .putExtra(CalendarContract.Events.TITLE,descripcion);
                        startActivity(i);
                    }
                }
            }
            // The lists and counters are refreshed whichever branch ran, before the result is
            // returned and the activity finishes.
            PorHacer.refrescarTareas();
            Haciendo.refrescarTareas();
            Hecho.refrescarTareas();

            MainActivity.actualizarNumerosTareas();
            // Hands RESULT_OK with an empty intent back to whoever started this screen.
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            actualizaWidget();
            finish();
        }
        else {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);
            MiToast.muestra(this, R.string.faltaDescripcion);
        }
    }

    /**
     * Obtenemos el nivel de prioridad actual y lo cambiamos al siguiente de forma cíclica (baja, media, alta).
     * @param v: El botón de prioridad.
     */
    public void onClickPrioridad(View v) {
        _hayCambios = true;
        // An untagged button counts as low priority, so the first tap moves it to medium.
        Integer prioridad = (Integer)v.getTag();
        if (prioridad == null) {
            prioridad = TareasCursorAdapter.PRIORIDAD_BAJA;
        }
        Animation a = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        v.startAnimation(a);
        // The levels cycle: low goes to medium, medium to high, and anything else, high included,
        // back to low.
        cambiarPrioridad(prioridad == TareasCursorAdapter.PRIORIDAD_BAJA ? TareasCursorAdapter.PRIORIDAD_MEDIA :
                prioridad == TareasCursorAdapter.PRIORIDAD_MEDIA ? TareasCursorAdapter.PRIORIDAD_ALTA : TareasCursorAdapter.PRIORIDAD_BAJA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_tarea);

        // Filled here when the activity is opened directly, for example from the widget, so that
        // the static cancelarNotificacion has a context.
        if (MainActivity._context == null) {
            MainActivity._context = getApplicationContext();
        }

        // The database must be initialised before the getTarea call further down.
        AccesoTareas.inicializaBDTareas(this);

        _activity = this;

        _tvEstadoFechaTope = (TextView) findViewById(R.id.tvEstadoFechaTope);
        _tvEstadoAlarma = (TextView) findViewById(R.id.tvEstadoAlarma);
        _btCrearEditarTarea = (Button) findViewById(R.id.btCrearEditarTarea);

        _ibAlarma = (ImageButton) findViewById(R.id.ibAlarma);
        // Both status tags start as DESACTIVADA so the later Integer casts never meet a null. Edit
        // mode then switches them on from the stored task.
        _ibAlarma.setTag(DESACTIVADA);
        _ibAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _hayCambios = true;
                // A tap with the deadline on and the alarm off opens the picker. With the deadline
                // off it only warns. With both on it turns the alarm off.
                if (_ibFechaTope.getTag() != null && ((Integer)_ibFechaTope.getTag()) == ACTIVADA && (_ibAlarma.getTag() != null && ((Integer)_ibAlarma.getTag()) == DESACTIVADA)) {
                    ponerAlarma();
                }
                else if (((Integer)_ibFechaTope.getTag()) == DESACTIVADA) {
                    MiToast.muestra(getApplicationContext(), R.string.noSePuedePonerAlarma);
                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(100);
                }
                else if (((Integer)_ibAlarma.getTag()) == ACTIVADA) {
                    desactivarAlarma();
                }
            }
        });
        _ibFechaTope = (ImageButton) findViewById(R.id.ibFechaTope);
        _ibFechaTope.setTag(DESACTIVADA);
        // Reset because the field is static and could still hold a value from an earlier instance.
        _fechaTopeSeleccionada = 0;
        _ibFechaTope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _hayCambios = true;
                // A tap picks a deadline when there is none. Otherwise it clears the deadline and
                // its labels.
                if (v.getTag() == null || ((Integer)v.getTag()) == DESACTIVADA) {
                    ponerFechaTope();
                }
                else {
                    _ibFechaTope.setTag(DESACTIVADA);
                    _fechaTopeSeleccionada = 0;
                    _ibFechaTope.setImageResource(R.drawable.ic_no_fecha_tope_36dp);
                    _tvEstadoFechaTope.setText(R.string.desactivada);
                    Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
                    _ibFechaTope.startAnimation(a);
                    _ibFechaTope.setBackgroundResource(R.color.colorTematico);
                    _tvFechaTopeSeleccionada.setText(null);
                    _tvHoraTopeSeleccionada.setText(null);
                    // Without a deadline no alarm may stay on, so clearing the deadline also
                    // switches the alarm off in the UI.
                    if (((Integer)_ibAlarma.getTag()) == ACTIVADA) {
                        desactivarAlarma();
                    }
                }
            }

        });

        _btCrearEditarTarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNuevaTareaEditarTarea(v);
            }
        });

        _tvFechaTopeSeleccionada = (TextView) findViewById(R.id.tvFechaTopeSeleccionada);
        _tvHoraTopeSeleccionada = (TextView) findViewById(R.id.tvHoraTopeSeleccionada);
        _tvFechaAlarmaSeleccionada = (TextView) findViewById(R.id.tvFechaAlarmaSeleccionada);
        _tvHoraAlarmaSeleccionada = (TextView) findViewById(R.id.tvHoraAlarmaSeleccionada);
        _ibPrioridad = (ImageButton) findViewById(R.id.ibPrioridad);
        _tvPrioridadSeleccionada = (TextView) findViewById(R.id.tvPrioridadSeleccionada);
        _etDescripcion = (EditText) findViewById(R.id.etDescripcion);
        _rgEstadoTarea = (RadioGroup) findViewById(R.id.rgEstadoTarea);
        _cbAnadirCalendario = (CheckBox) findViewById(R.id.cbAnadirCalendario);

        _intent = getIntent();

        // Only gaining focus counts as a change, so simply entering the description field marks
        // the form as modified.
        _etDescripcion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    _hayCambios = true;
                }
            }
        });

        // Edit mode starts either from the list (TAREA equal to EDITAR plus an ID extra) or from
        // the widget (an ID_TAREA extra other than -1).
        if (_intent.getIntExtra(PorHacer.TAREA,-1) == PorHacer.EDITAR || _intent.getIntExtra(TasksWidget.ID_TAREA,-1) != -1) {//Si estamos editando una tarea
            setTitle(R.string.title_activity_editar);
            if (_intent.getIntExtra(PorHacer.TAREA,-1) == PorHacer.EDITAR) {
                _id = _intent.getLongExtra(PorHacer.ID,-1);
            }
            else if (_intent.getIntExtra(TasksWidget.ID_TAREA,-1) != -1) {
                _id = _intent.getIntExtra(TasksWidget.ID_TAREA,-1);
            }
            // If the id matches no task, the calls on _tarea below throw NullPointerException,
            // which the catch turns into closing the activity.
            _tarea = AccesoTareas.getTarea((int)_id);
            try {
                // Line breaks are kept as "<br>" in the stored description and turned back into
                // newlines for editing.
                _etDescripcion.setText((_tarea.getDescripcion()).replaceAll("<br>", "\n"));
                cambiarPrioridad(_tarea.getPrioridad());
                // The alarm is only loaded while the deadline is active, matching the rule used on
                // save.
                if (_tarea.getTopeActivada() == ACTIVADA) {
                    _ibFechaTope.setTag(ACTIVADA);
                    String fechaHoraSQLite = _tarea.getFechaHoraTope();
                    _ibFechaTope.setBackgroundColor(ColorAlarma.getColorAlarma(fechaHoraSQLite,this));
                    _ibFechaTope.setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
                    _tvEstadoFechaTope.setText(R.string.activada);
                    _fechaHoraTopeSeleccionadaFormatoSQLite = fechaHoraSQLite;
                    _fechaTopeSeleccionada = Fecha.convertirDeSQLiteFechaHoraAUnixTime(fechaHoraSQLite);
                    _tvFechaTopeSeleccionada.setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(fechaHoraSQLite));
                    _tvHoraTopeSeleccionada.setText(Fecha.convertirDeSQLiteFechaHoraAHoraString(fechaHoraSQLite));
                    if (_tarea.getAlarmaActivada() == ACTIVADA) {//Si la alarma está activa
                        _alarmaActivaAlEntrar = true;
                        _ibAlarma.setTag(ACTIVADA);
                        _ibAlarma.setImageResource(R.drawable.ic_alarma_activada_36dp);
                        fechaHoraSQLite = _tarea.getFechaHoraAlarma();
                        // The entry snapshot that the save method compares against to decide
                        // whether the alarm time changed.
                        _horaAlarmaInicialAlEntrar = Fecha.convertirDeSQLiteFechaHoraAUnixTime(fechaHoraSQLite);
                        _fechaHoraAlarmaSeleccionadaFormatoSQLite = fechaHoraSQLite;
                        _tvEstadoAlarma.setText(R.string.activada);
                        _tvFechaAlarmaSeleccionada.setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(fechaHoraSQLite));
                        _tvHoraAlarmaSeleccionada.setText(Fecha.convertirDeSQLiteFechaHoraAHoraString(fechaHoraSQLite));
                    }
                }
                // A state value outside the three cases leaves the radio group as the layout
                // defines it.
                switch (_tarea.getEstado()) {
                    case TareasCursorAdapter.POR_HACER:
                        _rgEstadoTarea.check(R.id.rbPorHacer);
                        break;
                    case TareasCursorAdapter.HACIENDO:
                        _rgEstadoTarea.check(R.id.rbHaciendo);
                        break;
                    case TareasCursorAdapter.HECHA:
                        _rgEstadoTarea.check(R.id.rbHecho);
                        break;
                }
            }
            catch(NullPointerException e) {
                // Closes without saving when the task could not be loaded or read.
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu only appears in edit mode, so creating a task offers no delete option.
        if (_intent.getIntExtra(PorHacer.TAREA,-1) == PorHacer.EDITAR || _intent.getIntExtra(TasksWidget.ID_TAREA,-1) != -1) {//Cuando entramos a editar una tarea
            getMenuInflater().inflate(R.menu.eliminar, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item opens this confirmation, and "Yes" deletes the task identified
        // by _id.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(R.string.vaAEliminar);
        builder.setMessage(R.string.estaSeguro);
        builder.setIcon(R.drawable.ic_action_borrar);
        builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a task whose stored alarm flag is on has its scheduled alarm cancelled
                // before the row is deleted.
                if (_tarea != null && _tarea.getAlarmaActivada() == ACTIVADA) {
                    cancelarNotificacion((int) _id);
                }
                AccesoTareas.eliminarTarea((int) _id);
                // When opened from the list, the lists and counters are refreshed. When opened
                // from the widget, only the widget is updated.
                if (_intent.getIntExtra(TasksWidget.ID_TAREA,-1) == -1) {//Si venimos de la lista de tareas
                    MainActivity.actualizarNumerosTareas();
                    PorHacer.refrescarTareas();
                    Haciendo.refrescarTareas();
                    Hecho.refrescarTareas();
                }
                else {
                    actualizaWidget();
                }
                MiToast.muestra(getApplicationContext(), R.string.tareaEliminada);
                _activity.finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        return true;
    }
}
