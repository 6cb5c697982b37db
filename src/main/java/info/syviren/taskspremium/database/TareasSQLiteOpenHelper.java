package info.syviren.taskspremium.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tareas table with the columns AccesoTareas reads and writes. _id is AUTOINCREMENT
 * because insertarTarea reads the new id from SQLITE_SEQUENCE.
 */
public class TareasSQLiteOpenHelper extends SQLiteOpenHelper {

	public TareasSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tareas (_id integer primary key autoincrement, descripcion text, estado integer, prioridad integer, "
				+ "fecha_creacion text, fecha_comienzo text, fecha_fin text, tope_activada integer, fecha_hora_tope text, "
				+ "alarma_activada integer, fecha_hora_alarma text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No earlier version of the table ships with the app, so there is nothing to migrate.
	}
}
