/*
 * Follows a task's alarm from scheduling to notification, and on through the screen the
 * notification opens. dispararAlarma is the shared path. A boot broadcast makes the app schedule
 * alarms from the stored tasks, the next scheduled PendingIntent is sent as if the alarm fired,
 * and the notification posted under the task's id is returned. abrirNotificacion builds
 * NotificacionActivity from that notification's content intent, as a tap would. The fourth
 * argument of EstadoApp.tarea is the deadline and the fifth the alarm time, both in the form
 * SQLITE produces.
 */
package info.syviren.taskspremium.notifications;

import static info.syviren.taskspremium.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RadioButton;

import info.syviren.taskspremium.EstadoApp;
import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.activities.NotificacionActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.utilities.Fecha;
import info.syviren.taskspremium.utilities.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {
    /**
     * Same text form the stored dates use, so values built here compare and convert like the app's
     * own.
     */
    private static final SimpleDateFormat SQLITE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Application context from EstadoApp, used for every system service and preference in these
     * tests.
     */
    private Context _context;

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
        _context = EstadoApp.contexto();
    }

    /**
     * The long literal makes the product a long, so hours are not multiplied as int; 2 hours gives
     * now plus 7,200,000 ms.
     */
    private static String dentroDeHoras(int horas) {
        return SQLITE.format(new Date(System.currentTimeMillis() + horas * 3600000L));
    }

    private ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) _context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sets the task's alarm as the app does after a restart, then lets it fire. */
    private Notification dispararAlarma(int id) throws Exception {
        // The boot broadcast reaches the app's receiver, which schedules the alarms; esperar lets
        // it run.
        _context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        esperar();
        // Sending the alarm's PendingIntent by hand fires it without waiting for its time.
        alarmas().getNextScheduledAlarm().operation.send();
        esperar();
        // The notification id is the task id, so the id is enough to find it.
        return shadowOf(notificaciones()).getNotification(id);
    }

    /** After a restart the alarm is set again; when it fires the notification is posted. */
    @Test
    public void reinicioYAlarmaPublicanLaNotificacion() throws Exception {
        int id = EstadoApp.tarea("Dentista\na las 5", 0, 2, dentroDeHoras(5), dentroDeHoras(2));
        Notification notificacion = dispararAlarma(id);

        // Firing switches the task's alarm flag off.
        assertEquals(0, (int) AccesoTareas.getTarea(id).getAlarmaActivada());
        // The content text is the task description as stored, newline included.
        assertEquals("Dentista\na las 5", shadowOf(notificacion).getContentText().toString());
        assertEquals(_context.getColor(R.color.red), notificacion.color);
        // With the default sound preference, the notification uses the system's default
        // notification sound, with vibration on and FLAG_INSISTENT off.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notificacion.sound);
        assertTrue((notificacion.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(0, notificacion.flags & Notification.FLAG_INSISTENT);
        // A channel below default importance would play no sound from API 26 on.
        assertTrue(notificaciones().getNotificationChannel(notificacion.getChannelId()).getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
        // The tap target carries the task id as notificacionId; the -1 default would show a
        // missing extra.
        Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals(NotificacionActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals(id, abre.getIntExtra("notificacionId", -1));
    }

    /** The sound follows the saved choice; repetition adds FLAG_INSISTENT and keeps the lights. */
    @Test
    public void sonidoYRepeticion() throws Exception {
        Preferencias.setSonidoNotificacion(Preferencias.SONIDO_OFF, _context);
        // SONIDO_OFF leaves the notification with no sound URI at all.
        assertNull(dispararAlarma(EstadoApp.tarea("Sin sonido", 0, 0, dentroDeHoras(5), dentroDeHoras(2))).sound);

        Preferencias.setSonidoNotificacion(Preferencias.SONIDO_GLASS, _context);
        Preferencias.setSonidoRepetitivo(true, _context);
        // The first task's alarm flag was cleared when it fired, so this second boot has only the
        // new task's alarm to schedule.
        Notification notificacion = dispararAlarma(EstadoApp.tarea("Cristal", 0, 1, dentroDeHoras(5), dentroDeHoras(2)));
        // A chosen sound is addressed as a raw resource of the app's own package.
        assertEquals(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.glass), notificacion.sound);
        assertEquals(Notification.FLAG_INSISTENT, notificacion.flags & Notification.FLAG_INSISTENT);
        assertEquals(Notification.FLAG_SHOW_LIGHTS, notificacion.flags & Notification.FLAG_SHOW_LIGHTS);
    }

    /** The restart sets alarms only for tasks not done whose alarm is on. */
    @Test
    public void reinicioSoloTareasNoHechasConAlarma() {
        // Kept so the scheduled trigger time can be compared with it.
        String alarma = dentroDeHoras(2);
        int porHacer = EstadoApp.tarea("Con alarma", 0, 0, dentroDeHoras(5), alarma);
        // A done task with an alarm and a doing task with an empty alarm are both expected to be
        // left out.
        EstadoApp.tarea("Hecha con alarma", 2, 0, dentroDeHoras(5), dentroDeHoras(3));
        EstadoApp.tarea("Sin alarma", 1, 0, dentroDeHoras(5), "");
        _context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        esperar();

        assertEquals(1, alarmas().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm programada = alarmas().getNextScheduledAlarm();
        // The trigger time is the stored alarm converted to epoch milliseconds by the app's own
        // Fecha conversion, so both sides share its time-zone handling.
        assertEquals(Fecha.convertirDeSQLiteFechaHoraAUnixTime(alarma), programada.triggerAtTime);
        assertEquals(porHacer, shadowOf(programada.operation).getSavedIntent().getIntExtra("notificacionId", -1));
    }

    /**
     * Starts the activity with the notification's own content intent, so the screen gets the same
     * extras a tap would give.
     */
    private NotificacionActivity abrirNotificacion(int id) throws Exception {
        Notification notificacion = dispararAlarma(id);
        Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
        NotificacionActivity activity = Robolectric.buildActivity(NotificacionActivity.class, abre).setup().get();
        esperar();
        return activity;
    }

    /** The screen shows the task; OK with the box ticked moves it to done. */
    @Test
    public void pantallaDeNotificacionOkMueveAHecho() throws Exception {
        String tope = dentroDeHoras(5);
        int id = EstadoApp.tarea("Recoger paquete", 0, 1, tope, dentroDeHoras(2));
        NotificacionActivity pantalla = abrirNotificacion(id);

        assertEquals("Recoger paquete", texto(pantalla, R.id.tvTextoDescripcion));
        // Date and time appear in the app's display forms, e.g. a day/month/year date and an hour
        // with a.m. or p.m.
        assertEquals(Fecha.convertirDeSQLiteFechaHoraAFechaString(tope), texto(pantalla, R.id.tvFechaTopeSeleccionada));
        assertEquals(Fecha.convertirDeSQLiteFechaHoraAHoraString(tope), texto(pantalla, R.id.tvHoraTopeSeleccionada));
        // The box is ticked first; the assertions below cover Aceptar with the box on.
        pulsar(pantalla.findViewById(R.id.cbMoverAHecho));
        pulsar(pantalla, "Aceptar");

        Tarea tarea = AccesoTareas.getTarea(id);
        assertEquals(2, (int) tarea.getEstado());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), tarea.getFechaFin());
        // Accepting also cancels the notification and returns to MainActivity.
        assertNull(shadowOf(notificaciones()).getNotification(id));
        assertEquals(MainActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    /** Each snooze button saves the alarm that far ahead, with its flag on, and sets it. */
    @Test
    public void posponer() throws Exception {
        String[] etiquetas = { "5m", "30m", "1h", "24h" };
        long[] minutos = { 5, 30, 60, 1440 };
        for (int i = 0; i < etiquetas.length; i++) {
            String alarma = dentroDeHoras(1);
            int id = EstadoApp.tarea("Posponer " + etiquetas[i], 0, 0, dentroDeHoras(48), alarma);
            // Built by hand with the two extras the screen reads, so no boot or firing is needed;
            // the alarm is one hour ahead and the deadline two days ahead.
            Intent abre = new Intent(_context, NotificacionActivity.class).putExtra("notificacionId", id).putExtra("fechaHoraAlarma", alarma);
            NotificacionActivity pantalla = Robolectric.buildActivity(NotificacionActivity.class, abre).setup().get();
            // Rounded down to whole seconds because the saved alarm text keeps only seconds; for
            // 30m the saved time must lie within 1000 ms of antes + 1,800,000.
            long antes = System.currentTimeMillis() / 1000 * 1000;
            // Each snooze button is found by its tag, which is the label itself.
            pulsar(pantalla.findViewById(android.R.id.content).findViewWithTag(etiquetas[i]));

            Tarea tarea = AccesoTareas.getTarea(id);
            // Snoozing turns the alarm flag back on.
            assertEquals(1, (int) tarea.getAlarmaActivada());
            long diferencia = Fecha.convertirDeSQLiteFechaHoraAUnixTime(tarea.getFechaHoraAlarma()) - antes;
            assertTrue(etiquetas[i] + ": " + diferencia, Math.abs(diferencia - minutos[i] * 60000) <= 1000);
            // The scheduled alarm must match both the offset and the task id.
            ShadowAlarmManager.ScheduledAlarm programada = alarmas().getNextScheduledAlarm();
            assertTrue(Math.abs(programada.triggerAtTime - antes - minutos[i] * 60000) <= 1000);
            assertEquals(id, shadowOf(programada.operation).getSavedIntent().getIntExtra("notificacionId", -1));
        }
    }

    /** The screen's menu deletes the task after confirming; a task that is gone sends to MainActivity. */
    @Test
    public void eliminarDesdeLaNotificacion() throws Exception {
        int id = EstadoApp.tarea("Borrar desde aviso", 0, 0, dentroDeHoras(5), dentroDeHoras(2));
        NotificacionActivity pantalla = abrirNotificacion(id);
        shadowOf(pantalla).clickMenuItem(R.id.iEliminar);
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertNull(AccesoTareas.getTarea(id));
        assertEquals("Tarea eliminada", ultimoToast());
        assertTrue(pantalla.isFinishing());

        // The deleted id is opened again: the screen finishes at once and starts MainActivity.
        Intent otraVez = new Intent(_context, NotificacionActivity.class).putExtra("notificacionId", id);
        pantalla = Robolectric.buildActivity(NotificacionActivity.class, otraVez).setup().get();
        assertTrue(pantalla.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    /** The saved sound shows checked; a tap previews it; select saves it; repetition saves at once. */
    @Test
    public void eleccionDeSonido() throws Exception {
        // Robolectric's player plays only sources it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + _context.getPackageName() + "/" + R.raw.glass),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // The sound dialog opens from MainActivity's menu; with no choice saved, rbNormal is
        // checked.
        MainActivity main = abrirMain();
        shadowOf(main).clickMenuItem(R.id.iSonidos);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialogo.findViewById(R.id.rbNormal)).isChecked());

        pulsar(dialogo.findViewById(R.id.rbGlass));
        // The preview player lives in the static field _mp, so it is read by reflection with a
        // null target.
        java.lang.reflect.Field reproductor = info.syviren.taskspremium.utilities.ReproductorDeSonidos.class.getDeclaredField("_mp");
        reproductor.setAccessible(true);
        assertTrue(((MediaPlayer) reproductor.get(null)).isPlaying());
        // Repetition is saved at once, while the sound stays normal until the select button is
        // pressed.
        pulsar(dialogo.findViewById(R.id.rbRepetitivoSi));
        assertTrue(Preferencias.getSonidoRepetitivo(_context));
        assertEquals(Preferencias.SONIDO_NORMAL, Preferencias.getSonidoNotificacion(_context));

        // Selecting saves glass, closes the dialog and leaves _mp null, so the preview player is
        // let go.
        pulsar(dialogo.findViewById(R.id.btSeleccionarSonido));
        assertEquals(R.raw.glass, Preferencias.getSonidoNotificacion(_context));
        assertFalse(dialogo.isShowing());
        assertNull(reproductor.get(null));
        // Reopening the dialog reads the saved choice back.
        shadowOf(main).clickMenuItem(R.id.iSonidos);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rbGlass)).isChecked());
    }
}
