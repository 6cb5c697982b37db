/*
 * Drives the three task lists through their long-press menus and checks that each state change
 * reaches the database, the lists and the tab counters. Each test seeds one task with
 * EstadoApp.tarea, opens MainActivity and calls opcion for the page that holds the task. The
 * second argument of EstadoApp.tarea is the state, read back by the assertions as 0 to-do, 1 doing
 * and 2 done. The page index is also used as the fragment index and the tab index, so page 0 pairs
 * with tab 0. EstadoApp.reiniciar runs before each test.
 */
package info.syviren.taskspremium.fragments;

import static info.syviren.taskspremium.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import info.syviren.taskspremium.EstadoApp;
import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ListasTest {
    /**
     * Formatted once when the class loads, in the yyyy-MM-dd form the task dates are compared in.
     */
    private static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * A full day ahead (86,400,000 ms), so the alarm is still in the future when the boot receiver
     * schedules it.
     */
    private static final String ALARMA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
    }

    /** Shows page `pagina`, long-presses its first row and picks option `opcion`. */
    private static ListView opcion(MainActivity main, int pagina, int opcion) {
        ((ViewPager) main.findViewById(R.id.vpViewPager)).setCurrentItem(pagina);
        esperar();
        // The fragment list is indexed like the pager, and the ListView is the first child of the
        // fragment's root view.
        ListView lv = (ListView) ((ViewGroup) main.getSupportFragmentManager().getFragments().get(pagina).getView()).getChildAt(0);
        // Calls the listener directly for row 0, so the page must already hold at least one
        // laid-out row; the esperar above lets the pager lay it out.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
        esperar();
        // Picks the menu entry by its index in the latest dialog: 0, 1 or 2 as each test needs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
        // Runs anything the choice posted with a delay of up to 1.1 s, so the returned list
        // already reflects the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return lv;
    }

    /**
     * Reads the counter in the action-bar tab's custom view; tab 0 is to-do, 1 doing, 2 done.
     */
    private static String numero(MainActivity main, int tab) {
        return ((TextView) main.getActionBar().getTabAt(tab).getCustomView().findViewById(R.id.tvTabNumero)).getText().toString();
    }

    /** PorHacer's option moves a task to Haciendo; the row slides out, lists and counts follow. */
    @Test
    public void porHacerAHaciendo() {
        int id = EstadoApp.tarea("Escribir", 0, 0, "", "");
        MainActivity main = abrirMain();
        ListView lv = opcion(main, 0, 0);

        Tarea tarea = AccesoTareas.getTarea(id);
        assertEquals(1, (int) tarea.getEstado());
        assertEquals(HOY, tarea.getFechaComienzo());
        assertEquals(0, lv.getAdapter().getCount());
        // Haciendo's adapter is static, so it can be checked without showing page 1.
        assertEquals(1, Haciendo._tareasCursorAdapter.getCount());
        assertEquals("0", numero(main, 0));
        assertEquals("1", numero(main, 1));
        assertEquals("Estado cambiado", ultimoToast());
    }

    /** Haciendo's option moves a task to done: end today, alarm off and cancelled. */
    @Test
    public void haciendoAHecho() {
        int id = EstadoApp.tarea("Pintar", 1, 1, ALARMA, ALARMA);
        MainActivity main = abrirMain();
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The boot receiver is called directly, with a null intent, to schedule the task's alarm
        // before the move.
        new info.syviren.taskspremium.notifications.MiBootReceiver().onReceive(main, null);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        ListView lv = opcion(main, 1, 1);

        Tarea tarea = AccesoTareas.getTarea(id);
        assertEquals(2, (int) tarea.getEstado());
        assertEquals(HOY, tarea.getFechaFin());
        assertEquals(0, (int) tarea.getAlarmaActivada());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("0", numero(main, 1));
        assertEquals("1", numero(main, 2));
    }

    /** Back from done to to-do: created again today, start and end cleared. */
    @Test
    public void hechoAPorHacer() {
        int id = EstadoApp.tarea("Barrer", 2, 0, "", "");
        Tarea tarea = AccesoTareas.getTarea(id);
        // Non-empty start and end dates are stored first, so that their clearing is visible
        // afterwards.
        tarea.setFechaComienzo("2026-12-02");
        tarea.setFechaFin("2026-12-03");
        AccesoTareas.actualizaTarea(id, tarea);
        MainActivity main = abrirMain();
        opcion(main, 2, 0);

        tarea = AccesoTareas.getTarea(id);
        assertEquals(0, (int) tarea.getEstado());
        assertEquals(HOY, tarea.getFechaCreacion());
        assertEquals("", tarea.getFechaComienzo());
        assertEquals("", tarea.getFechaFin());
        assertEquals(1, PorHacer._tareasCursorAdapter.getCount());
    }

    /** A list's long-press option deletes the task after confirming. */
    @Test
    public void eliminarDesdeLaLista() {
        int id = EstadoApp.tarea("Borrable", 0, 0, "", "");
        MainActivity main = abrirMain();
        // Entry 2 opens a confirmation dialog; the positive button below confirms it.
        ListView lv = opcion(main, 0, 2);
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Gives the deletion the same 1.1 s of delayed work as opcion before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertNull(AccesoTareas.getTarea(id));
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("0", numero(main, 0));
        assertEquals("Tarea eliminada", ultimoToast());
    }
}
