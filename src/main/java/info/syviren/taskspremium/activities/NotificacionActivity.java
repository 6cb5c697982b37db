/*
 * Shows the task whose alarm fired, looked up by the notification id in the launching intent. The
 * user can close it, optionally moving it to done, snooze it, or delete it through the menu. Each
 * of these actions cancels the notification with that id and writes through AccesoTareas. It
 * refreshes the main lists only while MainActivity._activa is set, then returns to MainActivity.
 * Snooze saves the new alarm time on the task before scheduling a broadcast to MiBroadcastReceiver
 * that carries the same id. If no task is found, the screen goes straight back to the main
 * activity.
 */
package info.syviren.taskspremium.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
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
import info.syviren.taskspremium.utilities.Fecha;
import info.syviren.taskspremium.utilities.MiToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificacionActivity extends Activity
{
    private int _id;
    private String _fechaHoraAlarma;
    private Tarea _tarea;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificacion);

        Intent intent = getIntent();
        _id = intent.getIntExtra(CrearTareaActivity.NOTIFICACION_ID, -1);
        _fechaHoraAlarma = intent.getStringExtra(CrearTareaActivity.FECHA_HORA_ALARMA);

        // The intents built later in the click handlers use MainActivity._context, so it is filled
        // here if nothing has set it yet.
        if (MainActivity._context == null) MainActivity._context = getApplicationContext();

        // The task store must be initialised before getTarea is called.
        AccesoTareas.inicializaBDTareas(this);
        _tarea = AccesoTareas.getTarea(_id);

        if (_tarea != null) {
            // Stored descriptions mark line breaks with "<br>", and these become real newlines for
            // display.
            String descripcionMostrar = _tarea.getDescripcion().replaceAll("<br>", "\n");
            ((TextView)findViewById(R.id.tvTextoDescripcion)).setText(descripcionMostrar);

            ImageButton ibPrioridad = (ImageButton)findViewById(R.id.ibPrioridad);
            // Only the three priorities get an icon. Any other value keeps the layout's default
            // background.
            if (_tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_BAJA) ibPrioridad.setBackgroundResource(R.drawable.ic_baja);
            else if (_tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_MEDIA) ibPrioridad.setBackgroundResource(R.drawable.ic_media);
            else if (_tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_ALTA) ibPrioridad.setBackgroundResource(R.drawable.ic_alta);

            ((TextView)findViewById(R.id.tvFechaTopeSeleccionada)).setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(_tarea.getFechaHoraTope()));
            ((TextView)findViewById(R.id.tvHoraTopeSeleccionada)).setText(Fecha.convertirDeSQLiteFechaHoraAHoraString(_tarea.getFechaHoraTope()));
            ((TextView)findViewById(R.id.tvFechaAlarmaSeleccionada)).setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(_fechaHoraAlarma));
            ((TextView)findViewById(R.id.tvHoraAlarmaSeleccionada)).setText(Fecha.convertirDeSQLiteFechaHoraAHoraString(_fechaHoraAlarma));
        }
        else {
            // Al no tener la tarea en la bdd se cancela la notificación y vuelves al MainActivity
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Without a task the notification is removed and this screen closes, so it is never
            // shown empty.
            cancelarNotificacion();
            finish();
        }
    }

    /**
     * Cancels the notification whose id equals the task id read in onCreate.
     */
    private void cancelarNotificacion()
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager)getApplicationContext().getSystemService(ns);
        nMgr.cancel(_id);
    }

    public void onClickOk(View v)
    {
        cancelarNotificacion();

        // Comprobar si mover comprobado y si lo está, cambiar el estado de la tarea a 2-HECHO
        if(((CheckBox)findViewById(R.id.cbMoverAHecho)).isChecked())
        {
            // The task is read again from the store instead of using _tarea. Its end date becomes
            // today in yyyy-MM-dd form.
            Tarea tarea = AccesoTareas.getTarea(_id);
            tarea.setEstado(TareasCursorAdapter.HECHA);
            tarea.setFechaFin(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            AccesoTareas.actualizaTarea(_id, tarea);
        }

        // Si tenemos el Main.xml activo se refrescan las listas sino no hace falta
        if (MainActivity._activa) {
            MainActivity.actualizarNumerosTareas();
            PorHacer.refrescarTareas();
            Haciendo.refrescarTareas();
            Hecho.refrescarTareas();
        }

        // Se vuelve al MainActivity con la intent
        Intent miIntent = new Intent(MainActivity._context, MainActivity.class);
        // No intent flags are added here, unlike the snooze path, which clears the stack above
        // MainActivity.
        startActivity(miIntent);
        finish();
    }

    public void onClickSnooze(View v)
    {
        cancelarNotificacion();

        // The clicked view's tag picks the delay. For example, "30m" adds 30 × 60 × 1000 =
        // 1,800,000 ms. An unrecognised tag adds nothing, so the alarm is set for the current
        // moment.
        String snoozeString = v.getTag().toString();
        long snoozeMLSec = System.currentTimeMillis();
        switch (snoozeString) {
            case "5m": snoozeMLSec += 300000; break;    // 5m
            case "30m": snoozeMLSec += 1800000; break;  // 30m
            case "1h": snoozeMLSec += 3600000; break;   // 1h
            case "24h": snoozeMLSec += 86400000; break; // 24h
        }

        // Se actualiza primero la fecha y hora de la alarma para que en el próximo listado se muestre con el tiempo actualizado
        String fechaHoraAlarma = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(snoozeMLSec));
        // The new time is stored as local time in yyyy-MM-dd HH:mm:ss form, and the alarm is
        // marked active again.
        _tarea.setFechaHoraAlarma(fechaHoraAlarma);
        _tarea.setAlarmaActivada(TareasCursorAdapter.ACTIVADA);
        AccesoTareas.actualizaTarea(_id, _tarea);

        // Si tenemos el MainActivity.xml activo se refrescan las tareas sino no hace falta
        if (MainActivity._activa) {
            // Only the two lists that can show a pending alarm are refreshed here, and the task
            // counts are left as they are.
            PorHacer.refrescarTareas();
            Haciendo.refrescarTareas();
        }

        // Se programa el snooze
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent snoozeIntent = new Intent(getApplicationContext(), MiBroadcastReceiver.class);
        // The broadcast is not delivered to the app while it is in the stopped state.
        snoozeIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        snoozeIntent.putExtra(CrearTareaActivity.NOTIFICACION_ID, _id);
        // Using the task id as request code with FLAG_UPDATE_CURRENT yields the same PendingIntent
        // for the same task. Setting it again therefore replaces an earlier pending snooze instead
        // of adding a second one.
        PendingIntent snoozePintent = PendingIntent.getBroadcast(getApplicationContext(), _id, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, snoozeMLSec, snoozePintent);

        // Se vuelve al MainActivity con la intent
        Intent miIntent = new Intent(MainActivity._context, MainActivity.class);
        miIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(miIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The handler below does not check which item was chosen, so any item from this menu opens
        // the delete confirmation.
        getMenuInflater().inflate(R.menu.eliminar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        dialogo1.setTitle(R.string.vaAEliminar);
        dialogo1.setMessage(R.string.estaSeguro);
        dialogo1.setIcon(R.drawable.ic_action_borrar);
        dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // Deleting first and then cancelling removes both the task and its visible
                // notification before the lists are refreshed.
                AccesoTareas.eliminarTarea(_id);
                cancelarNotificacion();

                // Si tenemos el Main.xml activo se refrescan las listas sino no hace falta
                if (MainActivity._activa) {
                    MainActivity.actualizarNumerosTareas();
                    PorHacer.refrescarTareas();
                    Haciendo.refrescarTareas();
                }

                Intent miIntent = new Intent(MainActivity._context, MainActivity.class);
                startActivity(miIntent);
                // The application context is used so the toast is still shown after this activity
                // finishes.
                MiToast.muestra(getApplicationContext(), R.string.tareaEliminada);
                finish();

            }
        });
        dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // Choosing "No" only closes the dialog; the task and its notification stay as they
                // were.
                dialogo1.dismiss();
            }
        });
        dialogo1.create().show();

        return true;
    }
}
