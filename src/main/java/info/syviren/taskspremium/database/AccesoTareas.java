/*
 * Static access layer over one shared SQLite database named bdTareas, whose tareas table holds
 * each task's description, state, priority, dates, deadline and alarm. inicializaBDTareas must run
 * first, because it stores the context that the other methods pass to getWritableDatabase whenever
 * the shared handle is null or closed. Writes turn a Tarea's fields into SQL text run with
 * execSQL. Reads either map rawQuery columns back into Tarea objects and counts, closing their
 * cursors, or hand back a live Cursor that the caller must close. State values in the queries are
 * TareasCursorAdapter's constants.
 */
package info.syviren.taskspremium.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.syviren.taskspremium.fragments.Hecho;
import info.syviren.taskspremium.utilities.Preferencias;

import java.util.ArrayList;

public class AccesoTareas {
    /**
     * Kept from the first call of inicializaBDTareas; later calls do not replace it.
     */
    private static Context			_context	= null;
    /**
     * The one handle shared by every method, reopened on demand when null or closed.
     */
    private static SQLiteDatabase	_dbTareas	= null;

	public static void actualizaTarea(int id, Tarea tarea)
	{
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}
		
		// Single quotes in the description are doubled so the text stays one SQL string literal;
		// for example it's is written as 'it''s'.
		_dbTareas.execSQL("update tareas set descripcion = '" + tarea.getDescripcion().replaceAll("\'", "\'\'")
																									+ "', estado = "			+ tarea.getEstado()
																									+ ", prioridad = "				+ tarea.getPrioridad()
																									+ ", fecha_creacion = '"	+ tarea.getFechaCreacion()
																									+ "', fecha_comienzo = '"	+ tarea.getFechaComienzo()
																									+ "', fecha_fin = '"		+ tarea.getFechaFin()
																									+ "', tope_activada = "		+ tarea.getTopeActivada()
																									+ ", fecha_hora_tope = '"	+ tarea.getFechaHoraTope()
																									+ "', alarma_activada = "	+ tarea.getAlarmaActivada()
																									+ ", fecha_hora_alarma = '"	+ tarea.getFechaHoraAlarma()
																									+ "'  where _id = "			+ id);
	}

	public static void borrarTareasHechas()
	{
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}
		
		// Deletes every task in state HECHA (2), then has the Hecho fragment reload its list so it
		// stops showing the removed rows.
		_dbTareas.execSQL("delete from tareas where estado = "+ TareasCursorAdapter.HECHA);

		Hecho.refrescarTareas();
	}
	
	public static void eliminarTarea(int id)
	{
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}
		
		_dbTareas.execSQL("delete from tareas where _id = " + id);
	}
	
	public static ArrayList<Tarea> getArrayListTareasPorHacerYHaciendo()
	{
		// Appended unchanged after the where clause, so it must be empty or SQL that can follow
		// it, such as an order by clause.
		String typeOrdenation = Preferencias.getTipoOrdenacion(_context);

		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		// estado < HECHA keeps states POR_HACER (0) and HACIENDO (1).
		Cursor cTareas = _dbTareas.rawQuery("select _id, descripcion, estado, prioridad, tope_activada, fecha_hora_tope from tareas where estado < " + TareasCursorAdapter.HECHA + " " + typeOrdenation, null);
		ArrayList<Tarea> alTareas = new ArrayList<Tarea>(cTareas.getCount());
		// On an empty result moveToFirst is false and an empty list is returned.
		if (cTareas.moveToFirst())
		{
			Tarea tarea;
			do
			{
				tarea = new Tarea();
				tarea.setId(cTareas.getInt(0));
				tarea.setDescripcion(cTareas.getString(1));
				tarea.setEstado(cTareas.getInt(2));
				tarea.setPrioridad(cTareas.getInt(3));
				tarea.setTopeActivada(cTareas.getInt(4));
				tarea.setFechaHoraTope(cTareas.getString(5));
				alTareas.add(tarea);
			}
			while (cTareas.moveToNext());
		}
		cTareas.close();
		
		return alTareas;
	}
	
	public static Cursor getCursorBusquedaTareas(String filtro)
	{
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		// Quotes are removed from the filter rather than doubled, so it's searches for its; the
		// match is a substring anywhere in the description, and rows come ordered by state, 0 to
		// 2. The caller owns and must close the cursor.
		return _dbTareas.rawQuery("select _id, descripcion, estado, prioridad, fecha_creacion from tareas where descripcion like '%" + filtro.replaceAll("\'", "") + "%' order by estado", null);
	}
	
	public static Cursor getCursorTareas()
	{
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		// Returns every task with 11 columns in the order the list adapters read by index 0 to 10;
		// the caller must close it.
		return _dbTareas.rawQuery("select _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma from tareas", null);
	}

	public static int getNumeroTareasHaciendo()
	{
		int result = 0;

		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		// The count row always exists, and result stays 0 only if no row is read.
		Cursor cTareas = _dbTareas.rawQuery("select count(_id) from tareas where estado = " + TareasCursorAdapter.HACIENDO, null);
		if (cTareas.moveToFirst())
		{
			result = cTareas.getInt(0);
		}
		cTareas.close();

		return result;
	}
	
	public static int getNumeroTareasHechas()
	{
		int result = 0;

		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		Cursor cTareas = _dbTareas.rawQuery("select count(_id) from tareas where estado = " + TareasCursorAdapter.HECHA, null);
		if (cTareas.moveToFirst())
		{
			result = cTareas.getInt(0);
		}
		cTareas.close();

		return result;
	}
	
	public static int getNumeroTareasPorHacer()
	{
		int result = 0;

		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		Cursor cTareas = _dbTareas.rawQuery("select count(_id) from tareas where estado = " + TareasCursorAdapter.POR_HACER, null);
		if (cTareas.moveToFirst())
		{
			result = cTareas.getInt(0);
		}
		cTareas.close();

		return result;
	}

	public static Tarea getTarea(int id)
	{
		Tarea tarea = new Tarea();

		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		Cursor cursor = _dbTareas.rawQuery("select _id, descripcion, estado, prioridad, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma from tareas where _id = " + id, null);
		if (cursor.moveToFirst())
		{
			tarea.setId(cursor.getInt(0));
			tarea.setDescripcion(cursor.getString(1));
			tarea.setEstado(cursor.getInt(2));
			tarea.setPrioridad(cursor.getInt(3));
			tarea.setFechaCreacion(cursor.getString(4));
			tarea.setFechaComienzo(cursor.getString(5));
			tarea.setFechaFin(cursor.getString(6));
			tarea.setTopeActivada(cursor.getInt(7));
			tarea.setFechaHoraTope(cursor.getString(8));
			tarea.setAlarmaActivada(cursor.getInt(9));
			tarea.setFechaHoraAlarma(cursor.getString(10));
		}
		else
			tarea = null;
		cursor.close();

		return tarea;
	}

    /**
     * The check and the open run under the class lock, and the helper is opened at schema version
     * 2.
     */
    public static synchronized SQLiteDatabase getWritableDatabase(Context context)
	{
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = new TareasSQLiteOpenHelper (context, "bdTareas", null, 2).getWritableDatabase();
		}
		return _dbTareas;
    }
	
    public static void inicializaBDTareas(Context context) 
	 {
		if (_context == null)
			_context = context;
    	
		// Unlike the other methods, this only opens when the handle is null and does not reopen a
		// closed one.
		if (_dbTareas == null)
		{
    		_dbTareas = new TareasSQLiteOpenHelper (context, "bdTareas", null, 2).getWritableDatabase();
		}
    }
	 
    public static int insertarTarea(Tarea tarea)
    {
		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

        // The column list puts prioridad before estado, and the values follow that same order.
        _dbTareas.execSQL("insert into tareas (descripcion, prioridad, estado, fecha_creacion, fecha_comienzo, fecha_fin, tope_activada, fecha_hora_tope, alarma_activada, fecha_hora_alarma) values (" +
                                                                "'" + tarea.getDescripcion().replaceAll("\'", "\'\'") + "'," +
                                                                        tarea.getPrioridad() + "," +
																		tarea.getEstado() + "," +
																		"'" + tarea.getFechaCreacion()	+ "'," +
																		"'" + tarea.getFechaComienzo()	+ "'," +
																		"'" + tarea.getFechaFin()			+ "'," +
                                                                        tarea.getTopeActivada() + "," +
                                                                        "'" + tarea.getFechaHoraTope() + "'," +
                                                                        tarea.getAlarmaActivada() + "," +
                                                                        "'" + tarea.getFechaHoraAlarma()  + "')");

		// Reads SQLite's sequence table for AUTOINCREMENT tables and takes the seq column of its
		// first row as the new id; without a row the result is 0.
		Cursor cursor = _dbTareas.rawQuery("SELECT * from SQLITE_SEQUENCE", null);
		int id = 0;
		if (cursor != null && cursor.moveToFirst())
			id = cursor.getInt(1);
		cursor.close();

		return id;
		}

	public static int insertarTareaSiNoExiste(Tarea tarea)
	{
		int id = -1;

		if (_dbTareas == null || !_dbTareas.isOpen())
		{
			_dbTareas = getWritableDatabase(_context);
		}

		// A task counts as present when description, state and creation date all match an existing
		// row.
		Cursor cursor = _dbTareas.rawQuery("select * from tareas where descripcion = '" +	tarea.getDescripcion().replaceAll("\'", "\'\'") +
																				"' and estado = " +							tarea.getEstado() +
																				" and fecha_creacion = '" +			tarea.getFechaCreacion() + "'", null);

		try
		{
			// Inserts only when nothing matched; otherwise -1 is returned.
			if (!cursor.moveToFirst())
			{
				id = insertarTarea(tarea);
			}
		}
		catch (Exception e)
		{
		}
		cursor.close();

		return id;
	}
	
	public static int numeroTareas()
	{
		int result = 0;

		if (_dbTareas == null || !_dbTareas.isOpen()) {
            _dbTareas = getWritableDatabase(_context);
		}

		Cursor cTareas = _dbTareas.rawQuery("select count(_id) from tareas", null);
		if (cTareas.moveToFirst())
		{
			result = cTareas.getInt(0);
		}
		cTareas.close();

		return result;
	}
}
