package info.syviren.taskspremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import info.syviren.taskspremium.database.TareasCursorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
    }

    /** Job 1: the launcher starts MainActivity with three counted tabs over the pager. */
    @Test
    public void arrancaConTresPestanasYSusNumeros() {
        EstadoApp.tarea("Comprar pan", TareasCursorAdapter.POR_HACER, 0, "", "");
        EstadoApp.tarea("Llamar", TareasCursorAdapter.POR_HACER, 2, "", "");
        EstadoApp.tarea("Informe", TareasCursorAdapter.HACIENDO, 1, "", "");

        Intent lanzador = EstadoApp.contexto().getPackageManager()
                .getLaunchIntentForPackage(EstadoApp.contexto().getPackageName());
        assertNotNull(lanzador);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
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
    }

    private static String texto(ActionBar.Tab tab, int id) {
        return ((TextView) tab.getCustomView().findViewById(id)).getText().toString();
    }
}
