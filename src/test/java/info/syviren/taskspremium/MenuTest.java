/*
 * Robolectric tests of the main screen's menu: search, export and import of the task file, the
 * storage permission, deleting the file, deleting done tasks, and the help, about and premium
 * dialogs. Each test starts with state reset, storage mounted, storage permissions granted and
 * AsyncTasks run inline, then opens MainActivity. Because of that, the results of export and
 * import can be checked straight after the menu click. The export file under external storage is
 * shared by the export, import and delete tests.
 */
package info.syviren.taskspremium;

import static info.syviren.taskspremium.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.buscar.BuscarActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.fragments.Hecho;
import info.syviren.taskspremium.fragments.PorHacer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Read and write storage permissions; granted in setUp, denied in the permission test, and the
     * write one is checked at index 1 of the request.
     */
    private static final String[] PERMISOS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private MainActivity _main;
    private File _fichero;

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
        // A device with its storage mounted, where the user already gave the app storage access.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        // Running each AsyncTask on the calling thread means export and import have finished when
        // clickMenuItem returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Where export writes and import and delete look; tests check its existence and contents
        // directly.
        _fichero = new File(Environment.getExternalStorageDirectory(), "exportTasks/tasks.txt");
        _main = abrirMain();
    }

    /**
     * Message of the latest AlertDialog, which is how export and permission results are shown.
     */
    private static String mensaje() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks a menu item whose action first asks in an AlertDialog, then presses the positive
     * button.
     */
    private void confirmar(int menu) {
        shadowOf(_main).clickMenuItem(menu);
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Typing in the search field shows the matching tasks; a tap opens one for editing. */
    @Test
    public void buscar() {
        // Only "Comprar pan" contains "pan"; "Leer" must not appear among the suggestions.
        EstadoApp.tarea("Comprar pan", 1, 2, "", "");
        EstadoApp.tarea("Leer", 0, 0, "", "");
        shadowOf(_main).clickMenuItem(R.id.iBuscar);
        BuscarActivity buscar = siguiente(_main, BuscarActivity.class);
        SearchView campo = campoDeBusqueda(buscar.getWindow().getDecorView());

        // Typing a longer query replaces the suggestions cursor, and the one it replaces must be
        // closed.
        campo.setQuery("pa", false);
        android.database.Cursor anterior = campo.getSuggestionsAdapter().getCursor();
        campo.setQuery("pan", false);
        assertTrue(anterior.isClosed());
        assertEquals(1, campo.getSuggestionsAdapter().getCount());
        // Builds the single suggestion row as the list would, to check the state label, its
        // colour, the creation date and the description.
        View fila = campo.getSuggestionsAdapter().getView(0, null, new FrameLayout(buscar));
        TextView estado = (TextView) fila.findViewById(R.id.tvEstado);
        assertEquals("Haciendo", estado.getText().toString());
        assertEquals(0xffdc1717, estado.getCurrentTextColor());
        assertEquals("1/12/2026", ((TextView) fila.findViewById(R.id.tvFechaCreacion)).getText().toString());
        assertEquals("Comprar pan", ((TextView) fila.findViewById(R.id.tvDescripcion)).getText().toString());

        // Tapping the row opens the editor with the task's id and the "tarea" extra set to 1, the
        // same extras the editor tests use to edit a task.
        fila.performClick();
        Intent editar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrearTareaActivity.class.getName(), editar.getComponent().getClassName());
        assertEquals(1L, editar.getLongExtra("id", -1));
        assertEquals(1, editar.getIntExtra("tarea", -1));
        // Clearing the query leaves no suggestions adapter at all, not an empty one.
        campo.setQuery("", false);
        assertNull(campo.getSuggestionsAdapter());
    }

    /** Export writes one line a task; import adds back what is missing, with its alarm. */
    @Test
    public void exportarEImportar() throws Exception {
        // The alarm is set one hour (3600000 ms) ahead, so it is still in the future when import
        // schedules it.
        String alarma = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 3600000L));
        // The '#' and the line break check escaping: fields are split by "###" and each task takes
        // one line.
        int id = EstadoApp.tarea("Uno # dos\ntres", 0, 1, alarma, alarma);
        int hecha = EstadoApp.tarea("Hecha", 2, 0, alarma, alarma);
        shadowOf(_main).clickMenuItem(R.id.iExportar);

        assertEquals("Tareas exportadas: 2", mensaje());
        // The line shows '#' turned into a space, giving three spaces, and the newline written as
        // <br>; the fields follow the id separated by "###".
        assertEquals(id + "###Uno   dos<br>tres###0###1###2026-12-01#########1###" + alarma + "###1###" + alarma + "###",
                Files.readAllLines(_fichero.toPath()).get(0));

        // Both tasks are deleted so that import has something to add back.
        AccesoTareas.eliminarTarea(id);
        AccesoTareas.eliminarTarea(hecha);
        shadowOf(_main).clickMenuItem(R.id.iImportar);
        assertEquals("Tareas añadidas: 2", ultimoToast());
        // Ids are not reused after a delete, so the first imported line becomes task 3; <br> turns
        // back into a newline, while the '#' stays a space.
        Tarea importada = AccesoTareas.getTarea(3);
        assertEquals("Uno   dos\ntres", importada.getDescripcion());
        assertEquals(alarma, importada.getFechaHoraAlarma());
        assertEquals(1, PorHacer._tareasCursorAdapter.getCount());
        assertEquals("1", numero(0));
        AlarmManager am = (AlarmManager) _main.getSystemService(Context.ALARM_SERVICE);
        // Only one alarm is scheduled, and it belongs to task 3; the imported done task gets none.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(3, shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("notificacionId", -1));

        // A second import finds both tasks already present, adds nothing and leaves two tasks.
        shadowOf(_main).clickMenuItem(R.id.iImportar);
        assertEquals("Tareas añadidas: 0", ultimoToast());
        assertEquals(2, AccesoTareas.numeroTareas());
    }

    /** Export asks for storage access first and goes on once given; refused, it says it cannot write. */
    @Test
    public void permisoPedidoYDenegado() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISOS);
        EstadoApp.tarea("Algo", 0, 0, "", "");
        shadowOf(_main).clickMenuItem(R.id.iExportar);
        // Export must ask for storage access and write nothing until it is answered.
        assertEquals(PERMISOS[1], shadowOf(_main).getLastRequestedPermission().requestedPermissions[1]);
        assertFalse(_fichero.exists());

        int codigo = shadowOf(_main).getLastRequestedPermission().requestCode;
        // Answering with both permissions granted lets the export go ahead and write the file.
        _main.onRequestPermissionsResult(codigo, PERMISOS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertTrue(_fichero.exists());
        // Answering with a denial shows the can't-write message instead.
        _main.onRequestPermissionsResult(codigo, PERMISOS, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        assertEquals("No se puede escribir en el almacenamiento", mensaje());
    }

    /** The export file is deleted after confirming; then neither delete nor import finds it. */
    @Test
    public void borrarFichero() {
        EstadoApp.tarea("Algo", 0, 0, "", "");
        shadowOf(_main).clickMenuItem(R.id.iExportar);
        // The export just above ensures the file exists before the delete is confirmed.
        confirmar(R.id.iBorrarFichero);
        assertFalse(_fichero.exists());
        assertEquals("Fichero eliminado", ultimoToast());

        // Once the file is gone, a second delete and an import each report their own failure
        // toast.
        confirmar(R.id.iBorrarFichero);
        assertEquals("No se puede acceder al fichero", ultimoToast());
        shadowOf(_main).clickMenuItem(R.id.iImportar);
        assertEquals("No se puede leer el fichero de exportación", ultimoToast());
    }

    /** Every done task is deleted after confirming; counts and the done list follow. */
    @Test
    public void borrarTodasHechas() {
        EstadoApp.tarea("Hecha 1", 2, 0, "", "");
        EstadoApp.tarea("Hecha 2", 2, 1, "", "");
        EstadoApp.tarea("Pendiente", 0, 0, "", "");
        // Reopened after seeding so the lists and tab counts load the new tasks.
        _main = abrirMain();
        ((android.support.v4.view.ViewPager) _main.findViewById(R.id.vpViewPager)).setCurrentItem(2);
        esperar();
        assertEquals(2, Hecho._tareasHechasCursorAdapter.getCount());

        confirmar(R.id.iBorrarTodasHechas);
        assertEquals(1, AccesoTareas.numeroTareas());
        assertEquals(0, Hecho._tareasHechasCursorAdapter.getCount());
        // After the delete the done tab reads 0, while the to-do tab keeps its one task.
        assertEquals("0", numero(2));
        assertEquals("1", numero(0));
        assertEquals("Se eliminaron las tareas hechas", ultimoToast());
    }

    /** Help; about, whose icons spin before the button fades in; premium's store link. */
    @Test
    public void ayudaAcercaDeYPremium() {
        shadowOf(_main).clickMenuItem(R.id.iAyuda);
        Dialog ayuda = ShadowDialog.getLatestDialog();
        // The premium block in the help dialog stays hidden.
        assertEquals(View.GONE, ayuda.findViewById(R.id.llHaztePremium).getVisibility());
        pulsar(ayuda.findViewById(R.id.btOk));
        assertFalse(ayuda.isShowing());

        shadowOf(_main).clickMenuItem(R.id.iAbout);
        Dialog acercaDe = ShadowDialog.getLatestDialog();
        View masApps = acercaDe.findViewById(R.id.btMasApps);
        // The button shows only after the low, medium and high icons have each spun.
        assertNotNull(acercaDe.findViewById(R.id.ivPrioridadBaja).getAnimation());
        assertEquals(View.GONE, masApps.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, masApps.getVisibility());

        shadowOf(_main).clickMenuItem(R.id.iVersionPremium);
        pulsar(ShadowDialog.getLatestDialog().findViewById(R.id.btIrAPlayStore));
        Intent tienda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The premium dialog's button opens the store's market link for this package.
        assertEquals("market://details?id=info.syviren.taskspremium", tienda.getDataString());
    }

    /**
     * Count text in the custom view of the given tab: 0 is to-do, 2 is done.
     */
    private String numero(int tab) {
        return ((TextView) _main.getActionBar().getTabAt(tab).getCustomView().findViewById(R.id.tvTabNumero)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first SearchView; a view that is not a ViewGroup
     * gives no loop turns, and null means none was found.
     */
    private static SearchView campoDeBusqueda(View vista) {
        if (vista instanceof SearchView)
            return (SearchView) vista;
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            SearchView campo = campoDeBusqueda(((ViewGroup) vista).getChildAt(i));
            if (campo != null)
                return campo;
        }
        return null;
    }
}
