/*
 * Robolectric tests of the task editor, CrearTareaActivity. Each starts with state reset and
 * MainActivity open, and reaches the editor either through the new-task button, a tap on the first
 * to-do row, or an edit intent built directly. Date and time choices go through FechaHora with
 * Pantallas.elegirFechaHora. The tests check what the editor saves, which state-dependent dates it
 * writes, which alarm it schedules or cancels, the calendar insert intent, and how it rejects bad
 * input. Times are built from the current clock with seconds and milliseconds cleared, so they
 * match the minute-level pickers.
 */
package info.syviren.taskspremium.activities;

import static info.syviren.taskspremium.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import info.syviren.taskspremium.EstadoApp;
import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.utilities.Fecha;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CrearTareaActivityTest {
    /**
     * Replaced in tests that seed tasks, so the list shows them.
     */
    private MainActivity _main;

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
        _main = abrirMain();
    }

    /**
     * Now plus the given days and hours, with seconds and milliseconds cleared; for example
     * dentroDe(0, -1) is one hour ago on a whole minute, so it equals what the pickers can give
     * back.
     */
    private static Calendar dentroDe(int dias, int horas) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        c.add(Calendar.HOUR_OF_DAY, horas);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Start of the given hour on a day counted from today; aLas(2, 12) is 12:00 two days ahead.
     */
    private static Calendar aLas(int dias, int hora) {
        Calendar c = dentroDe(dias, 0);
        c.set(Calendar.HOUR_OF_DAY, hora);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /**
     * Date-time text in the form the tasks store, used to seed deadlines and alarms and to compare
     * them.
     */
    private static String sqlite(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /**
     * Today's date alone, as the state dates are stored.
     */
    private static String hoy() {
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    /**
     * Alarms are read from main's AlarmManager, so alarms set from the editor must show up here
     * too.
     */
    private ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) _main.getSystemService(Context.ALARM_SERVICE));
    }

    /** Taps the first row of PorHacer's list, which opens the task for editing. */
    private CrearTareaActivity editarPrimera() {
        ListView lista = (ListView) _main.findViewById(R.id.lvTareasPorHacer);
        lista.performItemClick(lista.getChildAt(0), 0, lista.getAdapter().getItemId(0));
        return siguiente(_main, CrearTareaActivity.class);
    }

    /** A new task from PorHacer's button, with priority, state, deadline, alarm and calendar. */
    @Test
    public void nuevaTareaConFechaTopeAlarmaYCalendario() {
        pulsar(_main.findViewById(R.id.btNueva));
        CrearTareaActivity crear = siguiente(_main, CrearTareaActivity.class);

        ((EditText) crear.findViewById(R.id.etDescripcion)).setText("Preparar examen");
        View prioridad = crear.findViewById(R.id.ibPrioridad);
        // Each tap moves the priority one step: the default, then Media, then Alta, which is
        // stored as 2.
        pulsar(prioridad);
        assertEquals("Media", texto(crear, R.id.tvPrioridadSeleccionada));
        pulsar(prioridad);
        assertEquals("Alta", texto(crear, R.id.tvPrioridadSeleccionada));
        // Choosing in progress is what makes the save set the start date to today.
        pulsar(crear.findViewById(R.id.rbHaciendo));

        Calendar tope = dentroDe(2, 0);
        pulsar(crear.findViewById(R.id.ibFechaTope));
        elegirFechaHora(crear, tope);
        // The add-to-calendar option only shows once a deadline is chosen.
        assertEquals(View.VISIBLE, crear.findViewById(R.id.cbAnadirCalendario).getVisibility());
        // The alarm lies one day ahead, before the two-day deadline, so it passes both checks.
        Calendar alarma = dentroDe(1, 0);
        pulsar(crear.findViewById(R.id.ibAlarma));
        elegirFechaHora(crear, alarma);
        assertEquals("Activada", texto(crear, R.id.tvEstadoAlarma));
        pulsar(crear.findViewById(R.id.cbAnadirCalendario));

        pulsar(crear.findViewById(R.id.btCrearEditarTarea));

        assertEquals("Nueva tarea añadida", ultimoToast());
        assertTrue(crear.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crear).getResultCode());
        Tarea tarea = AccesoTareas.getTarea(1);
        assertEquals("Preparar examen", tarea.getDescripcion());
        assertEquals(2, (int) tarea.getPrioridad());
        assertEquals(1, (int) tarea.getEstado());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), tarea.getFechaComienzo());
        // The deadline is stored to the minute with seconds as 00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(tope.getTime()), tarea.getFechaHoraTope());
        assertEquals(1, (int) tarea.getAlarmaActivada());

        ShadowAlarmManager alarmas = shadowOf((AlarmManager) crear.getSystemService(Context.ALARM_SERVICE));
        // The trigger time matches exactly because dentroDe cleared seconds and milliseconds.
        assertEquals(alarma.getTimeInMillis(), alarmas.getNextScheduledAlarm().triggerAtTime);
        Intent calendario = shadowOf(crear).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendario.getAction());
        assertEquals("Preparar examen", calendario.getStringExtra(CalendarContract.Events.TITLE));
        // With the calendar box ticked, the save also starts an insert intent whose begin time is
        // the deadline.
        assertEquals(Fecha.convertirDeSQLiteFechaHoraAUnixTime(tarea.getFechaHoraTope()),
                calendario.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /** An empty description is refused with a toast and a vibration, and nothing is saved. */
    @Test
    public void descripcionVaciaSeRechaza() {
        pulsar(_main.findViewById(R.id.btNueva));
        CrearTareaActivity crear = siguiente(_main, CrearTareaActivity.class);
        pulsar(crear.findViewById(R.id.btCrearEditarTarea));

        assertEquals("Falta la descripción de la tarea", ultimoToast());
        ShadowVibrator vibrador = shadowOf((Vibrator) crear.getSystemService(Context.VIBRATOR_SERVICE));
        // A refused save vibrates for 100 ms and keeps the editor open.
        assertEquals(100, vibrador.getMilliseconds());
        assertFalse(crear.isFinishing());
        assertEquals(0, AccesoTareas.numeroTareas());
    }

    /** An alarm not in the future, or later than the deadline, is refused; one at the deadline is taken. */
    @Test
    public void alarmaPasadaOPosteriorAlTopeSeRechaza() {
        pulsar(_main.findViewById(R.id.btNueva));
        CrearTareaActivity crear = siguiente(_main, CrearTareaActivity.class);
        pulsar(crear.findViewById(R.id.ibFechaTope));
        // The deadline is set first so the alarm can be checked against it.
        elegirFechaHora(crear, aLas(2, 12));

        pulsar(crear.findViewById(R.id.ibAlarma));
        // An hour ago is refused, and the alarm stays off.
        elegirFechaHora(crear, dentroDe(0, -1));
        assertEquals("La alarma debe ser posterior a la hora actual", ultimoToast());
        assertEquals("Desactivada", texto(crear, R.id.tvEstadoAlarma));

        pulsar(crear.findViewById(R.id.ibAlarma));
        // One hour past the deadline is refused.
        elegirFechaHora(crear, aLas(2, 13));
        assertEquals("La alarma debe ser anterior o igual a la fecha tope", ultimoToast());
        assertEquals("Desactivada", texto(crear, R.id.tvEstadoAlarma));

        pulsar(crear.findViewById(R.id.ibAlarma));
        // An alarm exactly at the deadline is accepted, so the check allows equality.
        elegirFechaHora(crear, aLas(2, 12));
        assertEquals("Activada", texto(crear, R.id.tvEstadoAlarma));
    }

    /** A row opens the filled form; saving applies the state's dates and moves the alarm. */
    @Test
    public void editarRellenaYGuardaConNuevaAlarma() {
        String tope = sqlite(aLas(3, 12));
        // State 0, priority 1, a deadline three days ahead and an alarm at 9:00 tomorrow, which
        // the form must show back.
        int id = EstadoApp.tarea("Línea 1\nLínea 2", 0, 1, tope, sqlite(aLas(1, 9)));
        _main = abrirMain();
        CrearTareaActivity crear = editarPrimera();

        assertEquals("Editar tarea", crear.getTitle().toString());
        assertEquals("Línea 1\nLínea 2", texto(crear, R.id.etDescripcion));
        assertEquals("Media", texto(crear, R.id.tvPrioridadSeleccionada));
        assertEquals(R.id.rbPorHacer, ((RadioGroup) crear.findViewById(R.id.rgEstadoTarea)).getCheckedRadioButtonId());
        assertEquals(Fecha.convertirDeSQLiteFechaHoraAFechaString(tope), texto(crear, R.id.tvFechaTopeSeleccionada));
        assertEquals("Activada", texto(crear, R.id.tvEstadoAlarma));

        // A tap on the alarm button while an alarm is on turns it off and opens no picker; the
        // next tap opens the picker.
        pulsar(crear.findViewById(R.id.ibAlarma));
        assertEquals("Desactivada", texto(crear, R.id.tvEstadoAlarma));
        Calendar nueva = aLas(2, 18);
        pulsar(crear.findViewById(R.id.ibAlarma));
        elegirFechaHora(crear, nueva);
        pulsar(crear.findViewById(R.id.rbHaciendo));
        pulsar(crear.findViewById(R.id.btCrearEditarTarea));

        assertEquals("Tarea actualizada", ultimoToast());
        Tarea tarea = AccesoTareas.getTarea(id);
        assertEquals(1, (int) tarea.getEstado());
        // Moving from to-do to in progress sets today as the start date and leaves the end date
        // empty.
        assertEquals(hoy(), tarea.getFechaComienzo());
        assertEquals("", tarea.getFechaFin());
        assertEquals(sqlite(nueva), tarea.getFechaHoraAlarma());
        // The old alarm is replaced, and the next scheduled trigger is the new time.
        assertEquals(nueva.getTimeInMillis(), alarmas().getNextScheduledAlarm().triggerAtTime);
    }

    /** The state's dates on save: back to to-do starts again today; done ends today and cancels the alarm, one put on in the same save too. */
    @Test
    public void fechasAlCambiarDeEstadoEnLaEdicion() {
        // An in-progress task with a deadline and an alarm, then given fixed start and end dates
        // so the resets below can be seen.
        int id = EstadoApp.tarea("Revisar", 1, 0, sqlite(aLas(3, 12)), sqlite(aLas(1, 9)));
        Tarea tarea = AccesoTareas.getTarea(id);
        tarea.setFechaComienzo("2026-12-02");
        tarea.setFechaFin("2026-12-03");
        AccesoTareas.actualizaTarea(id, tarea);
        // Edit intent built directly: "tarea" set to 1 and the task's id, the same extras the
        // search row sends.
        Intent editar = new Intent(_main, CrearTareaActivity.class).putExtra("tarea", 1).putExtra("id", (long) id);

        CrearTareaActivity crear = org.robolectric.Robolectric.buildActivity(CrearTareaActivity.class, editar).setup().get();
        // Schedules the task's alarm, so the cancel on save can be checked.
        crear.crearActualizarNotificacion(id);
        pulsar(crear.findViewById(R.id.rbHecho));
        pulsar(crear.findViewById(R.id.btCrearEditarTarea));
        tarea = AccesoTareas.getTarea(id);
        // Done sets today as the end date, turns the alarm off and removes the scheduled alarm.
        assertEquals(hoy(), tarea.getFechaFin());
        assertEquals(0, (int) tarea.getAlarmaActivada());
        assertTrue(alarmas().getScheduledAlarms().isEmpty());

        // Reopened with the same intent to move the task back to to-do.
        crear = org.robolectric.Robolectric.buildActivity(CrearTareaActivity.class, editar).setup().get();
        pulsar(crear.findViewById(R.id.rbPorHacer));
        pulsar(crear.findViewById(R.id.btCrearEditarTarea));
        tarea = AccesoTareas.getTarea(id);
        assertEquals(0, (int) tarea.getEstado());
        // Back to to-do counts as created today and clears both start and end dates.
        assertEquals(hoy(), tarea.getFechaCreacion());
        assertEquals("", tarea.getFechaComienzo());
        assertEquals("", tarea.getFechaFin());

        id = EstadoApp.tarea("Enviar", 0, 0, sqlite(aLas(3, 12)), "");
        // The id extra is replaced so the same intent now opens the new task.
        editar.putExtra("id", (long) id);
        crear = org.robolectric.Robolectric.buildActivity(CrearTareaActivity.class, editar).setup().get();
        pulsar(crear.findViewById(R.id.ibAlarma));
        elegirFechaHora(crear, aLas(2, 12));
        // An alarm turned on and done chosen in the same save still end with no alarm.
        pulsar(crear.findViewById(R.id.rbHecho));
        pulsar(crear.findViewById(R.id.btCrearEditarTarea));
        assertEquals(0, (int) AccesoTareas.getTarea(id).getAlarmaActivada());
        assertTrue(alarmas().getScheduledAlarms().isEmpty());
    }

    /** Back after a change asks before leaving. */
    @Test
    public void atrasConCambiosPregunta() {
        EstadoApp.tarea("Regar", 0, 0, "", "");
        _main = abrirMain();
        CrearTareaActivity crear = editarPrimera();
        // A priority tap is enough of a change to make back ask.
        pulsar(crear.findViewById(R.id.ibPrioridad));
        crear.onBackPressed();

        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Salir sin guardar los cambios?", shadowOf(pregunta).getMessage().toString());
        assertFalse(crear.isFinishing());
        pulsar(pregunta.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(crear.isFinishing());
        // Leaving through the dialog saves nothing, so the priority is still 0.
        assertEquals(0, (int) AccesoTareas.getTarea(1).getPrioridad());
    }

    /** The edit screen's menu deletes the task after confirming, and cancels its alarm. */
    @Test
    public void eliminarDesdeElMenuDeEdicion() {
        int id = EstadoApp.tarea("Pagar luz", 0, 2, sqlite(aLas(3, 12)), sqlite(aLas(1, 9)));
        _main = abrirMain();
        CrearTareaActivity crear = editarPrimera();
        // Schedules the task's alarm so the delete can be seen cancelling it.
        crear.crearActualizarNotificacion(id);

        shadowOf(crear).clickMenuItem(R.id.iEliminar);
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // After the confirmed delete the task is no longer found.
        assertNull(AccesoTareas.getTarea(id));
        assertTrue(alarmas().getScheduledAlarms().isEmpty());
        assertEquals("Tarea eliminada", ultimoToast());
        assertTrue(crear.isFinishing());
    }
}
