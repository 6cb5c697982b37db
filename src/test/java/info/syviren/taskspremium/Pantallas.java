package info.syviren.taskspremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import info.syviren.taskspremium.activities.FechaHora;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Steps a user takes through the app's screens, shared by the tests. */
public final class Pantallas {
    private Pantallas() {
    }

    public static MainActivity abrirMain() {
        Intent lanzador = EstadoApp.contexto().getPackageManager()
                .getLaunchIntentForPackage(EstadoApp.contexto().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
        esperar();
        return main;
    }

    public static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `desde` asked for last, as Android would. */
    public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(clase.getName()))
            throw new AssertionError("started " + intent.getComponent());
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        esperar();
        return activity;
    }

    /** Picks a day and time in FechaHora, as the screen that asked for it gets them back. */
    public static void elegirFechaHora(Activity pide, Calendar cuando) {
        Intent pedido = shadowOf(pide).peekNextStartedActivityForResult().intent;
        FechaHora fechaHora = siguiente(pide, FechaHora.class);
        ((DatePicker) fechaHora.findViewById(R.id.dpFecha)).updateDate(
                cuando.get(Calendar.YEAR), cuando.get(Calendar.MONTH), cuando.get(Calendar.DAY_OF_MONTH));
        TimePicker hora = (TimePicker) fechaHora.findViewById(R.id.tpHora);
        hora.setHour(cuando.get(Calendar.HOUR_OF_DAY));
        hora.setMinute(cuando.get(Calendar.MINUTE));
        fechaHora.findViewById(R.id.btnFechaHoraOk).performClick();
        shadowOf(pide).receiveResult(pedido, shadowOf(fechaHora).getResultCode(), shadowOf(fechaHora).getResultIntent());
        esperar();
    }

    /** The text of the last toast MiToast showed. */
    public static String ultimoToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tvMensaje)).getText().toString();
    }

    public static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view that shows this text, as a user finds a button with no id. */
    public static void pulsar(Activity activity, String texto) {
        java.util.ArrayList<View> vistas = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        pulsar(vistas.get(0));
    }

    public static void pulsar(View vista) {
        vista.performClick();
        esperar();
    }
}
