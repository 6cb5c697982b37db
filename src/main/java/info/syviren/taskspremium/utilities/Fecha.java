/*
 * Converts task timestamps between the SQLite text form "yyyy-MM-dd HH:mm:ss", display strings and
 * epoch milliseconds, and builds that SQLite form from a slash-separated date plus an "H:mm" time.
 * The string-slicing methods read fixed character positions, so they depend on zero-padded input.
 * The parsing methods swallow errors and fall back instead of throwing. quitarCeroDelante is the
 * shared helper that strips one leading zero from day, month and hour text.
 */
package info.syviren.taskspremium.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Fecha {
	
	// ------------------------------------------------------------------------------------------
	// -- Convierte "2014-01-15 12:24:31"(el formato utilizado en SQLite) a "15/1/2014"
	//
	public static String convertirDeSQLiteFechaHoraAFechaString(String fechaHora) {
		// Slices by fixed index, so a string shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		return quitarCeroDelante(fechaHora.substring(8, 10)) + "/" + 
				quitarCeroDelante(fechaHora.substring(5, 7)) + "/" +
				fechaHora.substring(0, 4);
	}
	
	// ------------------------------------------------------------------------------------------
	public static String convertirDeSQLiteFechaHoraAHoraString(String fechaHora) {
		// Characters 11 to 15 are "HH:mm"; the hour stays in 24-hour form, so "13:40" becomes
		// "13:40 p.m." and "09:05" becomes "9:05 a.m.".
		String hora = fechaHora.substring(11, 16);
		hora += " " + ((Integer.parseInt(hora.substring(0, 2)) < 12) ? "a.m." : "p.m." );
		
		return quitarCeroDelante(hora);
	}

	// ------------------------------------------------------------------------------------------
	public static long convertirDeSQLiteFechaHoraAUnixTime(String fechaHora) {
		long fechaUnix;
		// Parses in the device's default time zone, so the same text gives different epoch values
		// in different zones.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		try {
			Date date = sdf.parse(fechaHora);
			fechaUnix = date.getTime();
		} catch (ParseException ignored) {
			// Unparseable input yields 0, which ColorAlarma treats as already past and shows grey.
			fechaUnix = 0;
		}
		return fechaUnix;
	}
	
	// ------------------------------------------------------------------------------------------
	// -- Convierte "2013/12/5" y "9:30" en "2013-12-05 09:30:00"(el formato utilizado en SQLite)
	//
	public static String convertirFechaSQLite(String fecha, String hora) {
		// Expects exactly three "/" parts in year, month, day order; only day, month and hour are
		// padded, so a minute part must already have two digits.
		String[] parts = fecha.split("/");
		if (parts[2].length() == 1)
			parts[2] = "0" + parts[2];		
		if (parts[1].length() == 1)
			parts[1] = "0" + parts[1];
		
		String[] parts2 = hora.split(":");
		if (parts2[0].length() == 1)
			parts2[0] = "0" + parts2[0];

		return (parts[0] + "-" + parts[1] + "-" + parts[2] + " " + parts2[0] + ":" + parts2[1] + ":00");
	}

	// ------------------------------------------------------------------------------------------
	public static String formatearFecha(String fecha) {
		// Output follows the device locale: if the localised text has a "/" the part before the
		// first space is kept, otherwise the first 12 characters. Any failure, including a locale
		// string shorter than 12 characters, returns the input unchanged.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat formatIn = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		String dateString = fecha;
		try {
			date = formatIn.parse(fecha);
			dateString = date.toLocaleString();
			if (dateString.contains("/"))
				dateString = dateString.split(" ")[0].trim();
			else
				dateString = dateString.substring(0, 12).trim();
		} catch (Exception ignored) {
		}
		return dateString;
	}
	
	// ------------------------------------------------------------------------------------------
	// -- Recibe un texto. Si el 1er caracter es un 0, lo quita. Devuelve el texto.
	// --
	public static String quitarCeroDelante(String _cadena) {
		// Removes a single zero only, so "00" becomes "0"; an empty string throws.
		return _cadena.charAt(0) == '0' ? _cadena.substring(1) : _cadena;
	}
}
