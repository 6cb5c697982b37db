/*
 * Places a TasksWidget through Robolectric's AppWidgetManager shadow and checks its rows, its
 * click targets and the update broadcasts the app sends for it. Rows come from WidgetService's
 * factory. Clicks are checked by reading the PendingIntents stored in the widget's views and
 * launching what they hold. colocar returns the widget id, which assertActualiza then expects in
 * each update broadcast.
 */
package info.syviren.taskspremium.widget;

import static info.syviren.taskspremium.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import info.syviren.taskspremium.EstadoApp;
import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.activities.CrearTareaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TasksWidgetTest {
    private Context _context;

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
        _context = EstadoApp.contexto();
    }

    private int colocar() {
        // Creates the widget from its provider class and layout, and returns the id the manager
        // gave it.
        return shadowOf(AppWidgetManager.getInstance(_context)).createWidget(TasksWidget.class, R.layout.tasks_widget);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /** The placed widget lists to-do and doing tasks in order; a row edits its task; + and the rest open screens. */
    @Test
    public void listaYAbreTareas() throws Exception {
        EstadoApp.tarea("Media haciendo", 1, 1, "", "");
        int alta = EstadoApp.tarea("Alta", 0, 2, "2030-01-05 10:00:00", "");
        // The done task is left out, so the count below is 2 of 3.
        EstadoApp.tarea("Hecha", 2, 0, "", "");
        int id = colocar();

        // Robolectric does not bind a widget's list to its service: the rows come from the factory WidgetService gives.
        RemoteViewsService.RemoteViewsFactory filas = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(_context, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        filas.onCreate();
        assertEquals(2, filas.getCount());
        View fila = filas.getViewAt(0).apply(_context, new FrameLayout(_context));
        assertEquals("Alta", texto(fila, R.id.tvDescripcion));
        // The deadline shows as day/month/year without padding; the doing task has no deadline and
        // shows empty text.
        assertEquals("5/1/2030", texto(fila, R.id.tvFechaTope));
        assertEquals("Por hacer", texto(fila, R.id.tvEstado));
        // The state label is red for to-do and orange for doing.
        assertEquals(_context.getColor(R.color.red), ((TextView) fila.findViewById(R.id.tvEstado)).getCurrentTextColor());
        View segunda = filas.getViewAt(1).apply(_context, new FrameLayout(_context));
        assertEquals("", texto(segunda, R.id.tvFechaTope));
        assertEquals("Haciendo", texto(segunda, R.id.tvEstado));
        assertEquals(_context.getColor(R.color.orange), ((TextView) segunda.findViewById(R.id.tvEstado)).getCurrentTextColor());

        // As the host does for a row: marked as a collection child, its click merges the row's
        // fill-in into the list's template.
        View widget = shadowOf(AppWidgetManager.getInstance(_context)).getViewFor(id);
        // A fresh RemoteViews for row 0 is taken, so the flag affects only this copy's apply.
        RemoteViews marcada = filas.getViewAt(0);
        // With this flag, applying the row records its fill-in intent as a tag instead of a click
        // listener.
        marcada.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        Object respuesta = marcada.apply(_context, new FrameLayout(_context))
                .getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        java.lang.reflect.Field relleno = respuesta.getClass().getDeclaredField("mFillIntent");
        relleno.setAccessible(true);
        // The list's template PendingIntent is stored as the tag of lvTareas, and its saved Intent
        // is the template.
        Intent abrir = shadowOf((PendingIntent) widget.findViewById(R.id.lvTareas).getTag()).getSavedIntent();
        // Flags 0 merge the row's extras into the template while keeping the fields the template
        // already set.
        abrir.fillIn((Intent) relleno.get(respuesta), 0);
        CrearTareaActivity editar = Robolectric.buildActivity(CrearTareaActivity.class, abrir).setup().get();
        // The merged intent opens the editor for that task, titled for editing and filled with its
        // description.
        assertEquals("Editar tarea", editar.getTitle().toString());
        assertEquals("Alta", ((TextView) editar.findViewById(R.id.etDescripcion)).getText().toString());

        pulsar(widget.findViewById(R.id.ibNuevaTarea));
        Intent nueva = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrearTareaActivity.class.getName(), nueva.getComponent().getClassName());
        // Extra tarea 0 asks for a new task rather than an edit.
        assertEquals(0, nueva.getIntExtra("tarea", -1));
        // A tap elsewhere on the widget opens MainActivity.
        pulsar(widget);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The widget is told to update when MainActivity stops and when a task is saved. */
    @Test
    public void seActualizaAlPararYAlGuardar() {
        int id = colocar();
        // Stopping MainActivity is enough to send an update.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
        assertActualiza(id);

        // Extra tarea 0 opens the screen for a new task, which pressing the button below saves.
        CrearTareaActivity crear = Robolectric.buildActivity(CrearTareaActivity.class, new Intent().putExtra("tarea", 0)).setup().get();
        ((TextView) crear.findViewById(R.id.etDescripcion)).setText("Nueva");
        pulsar(crear.findViewById(R.id.btCrearEditarTarea));
        assertActualiza(id);
    }

    private void assertActualiza(int id) {
        // Only the last broadcast is checked, so earlier ones sent during setup do not matter.
        java.util.List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent ultimo = enviados.get(enviados.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, ultimo.getAction());
        assertEquals(TasksWidget.class.getName(), ultimo.getComponent().getClassName());
        // The update names exactly the one placed widget.
        assertArrayEquals(new int[] { id }, ultimo.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        enviados.clear();
    }
}
