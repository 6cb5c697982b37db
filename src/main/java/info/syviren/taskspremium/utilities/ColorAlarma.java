package info.syviren.taskspremium.utilities;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;

import info.syviren.taskspremium.R;

public class ColorAlarma {

	// ----------------------------------------------------------------------------------------
	public static int getColorAlarma(String fechaHoraTope, Context context) {
		// Rojo: menos de un día para el tope
		// Naranja: entre uno y dos días para el tope
		// Verde: entre dos y tres días para el tope
		// Colortematico: más de tres días para el tope
		// Gris: pasada su fecha de tope
		int color;
		// Times are epoch milliseconds and every bound is inclusive. A deadline exactly 24 hours
		// away is still red, and one 36 hours away is orange.
		long fechaHoraActual = System.currentTimeMillis();
		// An unparseable deadline comes back as 0, which is always past, so it shows grey.
		long fechaHoraTopeUnix = Fecha.convertirDeSQLiteFechaHoraAUnixTime(fechaHoraTope);

		if (fechaHoraTopeUnix <= fechaHoraActual)
			color = Color.GRAY;
		else if (fechaHoraTopeUnix <= (fechaHoraActual + DateUtils.DAY_IN_MILLIS * 1L))
			color = context.getResources().getColor(R.color.red);
		else if (fechaHoraTopeUnix <= (fechaHoraActual + DateUtils.DAY_IN_MILLIS * 2L))
			color = context.getResources().getColor(R.color.orange);
		else if (fechaHoraTopeUnix <= (fechaHoraActual + DateUtils.DAY_IN_MILLIS * 3L))
			color = context.getResources().getColor(R.color.green);
		else
			color = context.getResources().getColor(R.color.colorTematico);

		return color;
	}	
}
