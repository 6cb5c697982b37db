/*
 * On each broadcast it receives, it reads every task whose estado is not 2 and whose
 * alarma_activada is 1, and schedules a wake-up alarm at that task's stored alarm time. Each alarm
 * is a PendingIntent broadcast to MiBroadcastReceiver carrying the task id, which is also its
 * request code, so scheduling the same task again replaces its earlier alarm instead of adding
 * one. onReceive stores the context and AlarmManager in fields before the loop because
 * crearActualizarNotificacion reads them.
 */
package info.syviren.taskspremium.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.utilities.Fecha;

public class MiBootReceiver extends BroadcastReceiver {
    private AlarmManager _alarmManager;
    public static SQLiteDatabase _dbTareas;
    /**
     * Column order matters: onReceive reads the task id from index 0 and the alarm text from index
     * 2.
     */
    private static final String SELECT_ALARMAS = "SELECT _id, alarma_activada,  fecha_hora_alarma " + "FROM tareas  where estado != 2 and alarma_activada = 1";
    private Cursor _cursor;
    public static TareasCursorAdapter _tareasCursorAdapter;
    private Context context;

    /*
     * ***************************************
     * *****   CREAR/ACTUALIZAR NOTIF   ******
     * ***************************************
     */
    private void crearActualizarNotificacion(int notificacionId, String fechaHoraAlarma) {

        Intent intent = new Intent(context, MiBroadcastReceiver.class);// Intent
        intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        intent.putExtra(CrearTareaActivity.NOTIFICACION_ID, notificacionId);
        // Using the task id as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent
        // per task and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificacionId, intent, PendingIntent.FLAG_UPDATE_CURRENT); // PendingIntent
        // Fecha turns the stored date-time text into the trigger time; if that time has already
        // passed, AlarmManager fires the broadcast right away.
        _alarmManager.set(AlarmManager.RTC_WAKEUP, Fecha.convertirDeSQLiteFechaHoraAUnixTime(fechaHoraAlarma), pendingIntent);
    }


    @Override
    public void onReceive(Context context, Intent i) {
        // Stored before any alarm is built, since crearActualizarNotificacion takes its context
        // from this field.
        this.context = context;
        _alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        /**
         * Obtener tareas activas
         */
        _dbTareas = AccesoTareas.getWritableDatabase(context);
        if (_dbTareas != null) {

            // Obtiene las tareas no terminadas con alarma activada.
            _cursor = _dbTareas.rawQuery(SELECT_ALARMAS, null );

            // An empty result skips the loop, and the cursor is closed either way.
            if (_cursor.moveToFirst()) {
                do {
                    crearActualizarNotificacion( _cursor.getInt(0), _cursor.getString(2));
                } while (_cursor.moveToNext());


            }
            _cursor.close();
        }
    }

}
