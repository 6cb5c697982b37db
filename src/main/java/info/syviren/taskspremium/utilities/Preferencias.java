/*
 * Static access to app settings stored in the private SharedPreferences file FICHERO_PREFERENCIAS.
 * Every getter and setter first calls cargarSharedRef, which caches the SharedPreferences object
 * in a static field on first use. Getters supply defaults for unset keys, and setters commit each
 * change on its own. The sort setting is stored as an int but is read back as a ready SQL ORDER BY
 * clause. The sound setting holds either a negative sentinel or a raw sound resource id.
 */
package info.syviren.taskspremium.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import info.syviren.taskspremium.R;

public class Preferencias {
	// Los tipos de ordenación de tareas:
	// Por prioridad(desc) y tope activada(desc), fecha y hora de tope y finalmente fecha de creación(desc)
	// Por tope activada(desc), fecha y hora de tope, prioridad(desc) y finalmente fecha de creación(desc)
	public static final int POR_PRIORIDAD = 0;
	/**
	 * getTipoOrdenacion treats any stored value other than POR_PRIORIDAD as this mode.
	 */
	public static final int POR_FECHA_TOPE = 1;
	
	/**
	 * Negative sentinels cannot clash with Android resource ids, which are positive, so the same
	 * int preference can hold either kind.
	 */
	public static int SONIDO_OFF = -1;
	public static int SONIDO_NORMAL = -2;
	/**
	 * Raw resource ids like these can be passed straight to MediaPlayer.create, as
	 * ReproductorDeSonidos.cargarSonido does.
	 */
	public static int SONIDO_DARK_SMILE_3 = R.raw.dark_smile_3;
	public static int SONIDO_ELEGANT = R.raw.elegant;
	public static int SONIDO_POLICE = R.raw.police;
	public static int SONIDO_POWER_UP = R.raw.power_up;
	public static int SONIDO_R2D2 = R.raw.r2d2;
	public static int SONIDO_RING = R.raw.ring;
	public static int SONIDO_GLASS = R.raw.glass;

	/**
	 * Starts with a space so it can be appended directly to a query. Within equal priority, tasks
	 * with an active deadline come first, then earlier deadlines, then newer tasks.
	 */
	public static final String ORDENACION_POR_PRIORIDAD = 
			" order by prioridad desc, tope_activada desc, fecha_hora_tope, fecha_creacion desc";
	/**
	 * Same keys as the priority order, with the deadline flag and time moved ahead of priority.
	 */
	public static final String ORDENACION_POR_FECHA_TOPE = 
			" order by tope_activada desc, fecha_hora_tope , prioridad desc, fecha_creacion desc";
	
	/**
	 * These names identify data already on the device; renaming any of them makes stored values
	 * unreadable, and the defaults come back.
	 */
	public static final String FICHERO_PREFERENCIAS = "ficheroPreferencias";
	public static final String KEY_MOSTRAR_INICIO = "mostrarInicio";
	public static final String KEY_TIPO_ORDENACION = "tipoOrdenacion";
	public static final String KEY_SONIDO_NOTIFICACION = "sonidoNotificacion";
	public static final String KEY_SONIDO_REPETITIVO = "sonidoRepetitivo";
	
	/**
	 * Kept for the whole process once loaded; null until the first call to any accessor.
	 */
	private static SharedPreferences _sharedPref;
		
	// ----------------------------------------------------------------------------------------------------
	private static void cargarSharedRef(Context context) {
		// Must run before any use of _sharedPref; the first call's context is the one used to load
		// it.
		if (_sharedPref == null)
			_sharedPref = context.getSharedPreferences(FICHERO_PREFERENCIAS, Context.MODE_PRIVATE);
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static boolean getMostrarInicio(Context context) {
		cargarSharedRef(context);
		// Defaults to true when the key has never been written.
		return _sharedPref.getBoolean(KEY_MOSTRAR_INICIO, true);
	}

	// ----------------------------------------------------------------------------------------------------
	public static int getSonidoNotificacion(Context context) {
		cargarSharedRef(context);
		// Defaults to SONIDO_NORMAL when unset.
		return _sharedPref.getInt(KEY_SONIDO_NOTIFICACION, SONIDO_NORMAL);
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static boolean getSonidoRepetitivo(Context context) {
		cargarSharedRef(context);
		return _sharedPref.getBoolean(KEY_SONIDO_REPETITIVO, false);
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static String getTipoOrdenacion(Context context) {
		cargarSharedRef(context);
		// When unset, priority order is used.
		int tipoOrdenacion = _sharedPref.getInt(KEY_TIPO_ORDENACION, POR_PRIORIDAD);
		return (tipoOrdenacion == POR_PRIORIDAD) ? ORDENACION_POR_PRIORIDAD : ORDENACION_POR_FECHA_TOPE;
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static void setMostrarInicio(boolean mostrarInicio, Context context) {
		cargarSharedRef(context);
		SharedPreferences.Editor editor = _sharedPref.edit();
		editor.putBoolean(KEY_MOSTRAR_INICIO, mostrarInicio);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}

	// ----------------------------------------------------------------------------------------------------
	public static void setSonidoNotificacion(int sonidoNotificacion, Context context) {
		cargarSharedRef(context);
		SharedPreferences.Editor editor = _sharedPref.edit();
		editor.putInt(KEY_SONIDO_NOTIFICACION, sonidoNotificacion);
		editor.commit();
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static void setSonidoRepetitivo(boolean sonidoRepetitivo, Context context) {
		cargarSharedRef(context);
		SharedPreferences.Editor editor = _sharedPref.edit();
		editor.putBoolean(KEY_SONIDO_REPETITIVO, sonidoRepetitivo);
		editor.commit();
	}
	
	// ----------------------------------------------------------------------------------------------------
	public static void setTipoOrdenacion(int tipoOrdenacion, Context context) {
		cargarSharedRef(context);
		SharedPreferences.Editor editor = _sharedPref.edit();
		editor.putInt(KEY_TIPO_ORDENACION, tipoOrdenacion);
		editor.commit();
	}
}
