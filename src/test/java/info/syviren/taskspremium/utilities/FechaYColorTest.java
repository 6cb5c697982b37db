/*
 * Checks the date helpers' conversions between typed input, SQLite text, display text and epoch
 * time, and how ColorAlarma colours a deadline by the time left.
 */
package info.syviren.taskspremium.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import info.syviren.taskspremium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FechaYColorTest {

    @Test
    public void conversionesDeFecha() {
        // Day, month and hour are padded to two digits and seconds set to zero, so 2013/12/5 at
        // 9:30 becomes 2013-12-05 09:30:00.
        assertEquals("2013-12-05 09:30:00", Fecha.convertirFechaSQLite("2013/12/5", "9:30"));
        assertEquals("2013-11-25 21:05:00", Fecha.convertirFechaSQLite("2013/11/25", "21:05"));
        assertEquals("5/1/2014", Fecha.convertirDeSQLiteFechaHoraAFechaString("2014-01-05 09:05:00"));
        // The hour keeps 24-hour numbering and only gains a suffix, so 14:30 reads 14:30 p.m.
        assertEquals("9:05 a.m.", Fecha.convertirDeSQLiteFechaHoraAHoraString("2014-01-05 09:05:00"));
        assertEquals("14:30 p.m.", Fecha.convertirDeSQLiteFechaHoraAHoraString("2014-01-05 14:30:00"));
        // Date(114, 0, 5, 9, 5) is 5 January 2014 at 09:05 local time, since years count from 1900
        // and months from 0.
        assertEquals(new Date(114, 0, 5, 9, 5).getTime(), Fecha.convertirDeSQLiteFechaHoraAUnixTime("2014-01-05 09:05:00"));
        // An empty string converts to 0, not an exception.
        assertEquals(0, Fecha.convertirDeSQLiteFechaHoraAUnixTime(""));
        // Text that is not a date comes back unchanged.
        assertEquals("no es fecha", Fecha.formatearFecha("no es fecha"));
    }

    /** Grey once past, then red, orange and green for each day left, the theme colour beyond three. */
    @Test
    public void coloresPorTiempoHastaElTope() {
        Context context = RuntimeEnvironment.getApplication();
        long hora = 3600000L;
        // -1 is an hour past; 12, 36 and 60 fall in the first, second and third day left; 96 is
        // past three days.
        int[] horas = { -1, 12, 36, 60, 96 };
        int[] colores = { Color.GRAY, context.getColor(R.color.red), context.getColor(R.color.orange),
                context.getColor(R.color.green), context.getColor(R.color.colorTematico) };
        SimpleDateFormat sqlite = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < horas.length; i++) {
            String tope = sqlite.format(new Date(System.currentTimeMillis() + horas[i] * hora));
            // The message names the offset that failed.
            assertEquals("a " + horas[i] + " h", colores[i], ColorAlarma.getColorAlarma(tope, context));
        }
    }
}
