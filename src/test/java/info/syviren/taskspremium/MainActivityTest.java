/*
 * Robolectric tests of the main screen, each starting from state reset by EstadoApp.reiniciar and
 * seeded with tasks before the activity is built. The first test launches through the package's
 * launch intent. It checks the action bar's tab titles and per-state counts, that tab and pager
 * page follow each other, and that the welcome dialog comes back on resume until its OK is
 * pressed. The second chooses deadline ordering in the menu dialog, then checks the stored
 * preference, the top row of the to-do and in-progress lists, and that the dialog reopens with
 * that choice checked.
 */
package info.syviren.taskspremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.app.Dialog;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import info.syviren.taskspremium.fragments.Haciendo;
import info.syviren.taskspremium.fragments.PorHacer;
import info.syviren.taskspremium.utilities.Preferencias;

import info.syviren.taskspremium.database.TareasCursorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The counts asserted below only add up if no tasks are left over from an earlier test.
        EstadoApp.reiniciar();
    }

    /** The launcher starts MainActivity with three counted tabs over the pager. */
    @Test
    public void arrancaConTresPestanasYSusNumeros() {
        // Two to-do tasks and one in progress, so the tabs must read 2, 1 and 0; the arguments are
        // description, state, priority, deadline and alarm, where an empty string means none.
        EstadoApp.tarea("Comprar pan", TareasCursorAdapter.POR_HACER, 0, "", "");
        EstadoApp.tarea("Llamar", TareasCursorAdapter.POR_HACER, 2, "", "");
        EstadoApp.tarea("Informe", TareasCursorAdapter.HACIENDO, 1, "", "");

        Intent lanzador = EstadoApp.contexto().getPackageManager()
                .getLaunchIntentForPackage(EstadoApp.contexto().getPackageName());
        assertNotNull(lanzador);
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards lets posted work finish before the asserts.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class, lanzador).setup();
        MainActivity main = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar barra = main.getActionBar();
        assertEquals(3, barra.getTabCount());
        String[] titulos = { "POR HACER", "HACIENDO", "HECHO" };
        String[] numeros = { "2", "1", "0" };
        for (int i = 0; i < 3; i++) {
            assertEquals(titulos[i], texto(barra.getTabAt(i), R.id.tvTabEstado));
            assertEquals(numeros[i], texto(barra.getTabAt(i), R.id.tvTabNumero));
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpViewPager);
        assertEquals(0, pager.getCurrentItem());
        ListView lista = (ListView) main.findViewById(R.id.lvTareasPorHacer);
        assertEquals(2, lista.getAdapter().getCount());
        // The link runs both ways: selecting tab 2 moves the pager to page 2, and moving the pager
        // to page 1 selects tab 1.
        barra.selectTab(barra.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, barra.getSelectedNavigationIndex());

        // The welcome dialog shows on each resume until its OK is pressed.
        Dialog bienvenida = ShadowDialog.getLatestDialog();
        assertEquals("Versión 2.3", ((TextView) bienvenida.findViewById(R.id.tvSyviRen)).getText().toString().split("\n")[0]);
        bienvenida.dismiss();
        // Dismissing without OK leaves the welcome still due, so a pause and resume must build a
        // new dialog.
        controlador.pause().resume();
        assertNotSame(bienvenida, ShadowDialog.getLatestDialog());
        Pantallas.pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        Dialog ultimo = ShadowDialog.getLatestDialog();
        // After OK, a resume shows nothing new, so the latest dialog is still the same object.
        controlador.pause().resume();
        assertSame(ultimo, ShadowDialog.getLatestDialog());
    }

    /**
     * The title and the count live in TextViews inside each tab's custom view, looked up by id.
     */
    private static String texto(ActionBar.Tab tab, int id) {
        return ((TextView) tab.getCustomView().findViewById(id)).getText().toString();
    }

    /** The ordering dialog saves the choice, shows it checked next time, and the lists follow. */
    @Test
    public void ordenacionPorFechaTope() {
        // Under the default ordering the priority-2 tasks come first; each list also holds a
        // lower-priority task with a deadline, which must move to the top once deadline ordering
        // is chosen.
        EstadoApp.tarea("Urgente sin fecha", TareasCursorAdapter.POR_HACER, 2, "", "");
        EstadoApp.tarea("Baja con fecha", TareasCursorAdapter.POR_HACER, 0, "2030-01-01 10:00:00", "");
        EstadoApp.tarea("Alta sin fecha", TareasCursorAdapter.HACIENDO, 2, "", "");
        EstadoApp.tarea("Media con fecha", TareasCursorAdapter.HACIENDO, 1, "2030-01-01 10:00:00", "");
        MainActivity main = Pantallas.abrirMain();
        assertEquals("Urgente sin fecha", primera(PorHacer._tareasCursorAdapter));
        assertEquals("Alta sin fecha", primera(Haciendo._tareasCursorAdapter));

        // Tapping the radio button both saves and applies the choice; no separate confirm button
        // is pressed.
        shadowOf(main).clickMenuItem(R.id.iOrdenacion);
        Pantallas.pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.rbPorFechaTope));

        assertEquals(Preferencias.ORDENACION_POR_FECHA_TOPE, Preferencias.getTipoOrdenacion(main));
        assertEquals("Baja con fecha", primera(PorHacer._tareasCursorAdapter));
        assertEquals("Media con fecha", primera(Haciendo._tareasCursorAdapter));
        shadowOf(main).clickMenuItem(R.id.iOrdenacion);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialogo.findViewById(R.id.rbPorFechaTope)).isChecked());
    }

    /**
     * Moves the adapter's own cursor to its first row and reads column 1, which holds the
     * description, as the asserted values show.
     */
    private static String primera(CursorAdapter adapter) {
        adapter.getCursor().moveToFirst();
        return adapter.getCursor().getString(1);
    }
}
