/*
 * Supplies the rows of the widget's task list. onCreate and onDataSetChanged load the to-do and
 * in-progress tasks from AccesoTareas into a list, and getCount and getViewAt read from that list.
 * Each row shows the description, the deadline date when enabled, the status text coloured by
 * priority, and a fill-in intent with the task id. The system merges that intent into the template
 * PendingIntent that TasksWidget sets on lvTareas.
 */
package info.syviren.taskspremium.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import info.syviren.taskspremium.R;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.utilities.Fecha;

import java.util.ArrayList;

public class TareasRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context _context;
	private int _appWidgetId;
	/**
	 * Starts empty so getCount returns 0 before onCreate loads data.
	 */
	private ArrayList<Tarea> _aLTareas = new ArrayList<>();

	// ---------------------------------------------------------
	public TareasRemoteViewsFactory(Context context, Intent intent) {
		_context = context;
		// Falls back to INVALID_APPWIDGET_ID when the intent lacks the extra.
		_appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

    // ---------------------------------------------------------
	@Override
	public int getCount() {
		return _aLTareas.size();
	}

    // ---------------------------------------------------------
	@Override
	public long getItemId(int position) {
		return position;
	}

    // ---------------------------------------------------------
	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the system show its default loading view.
		return null;
	}

    // ---------------------------------------------------------
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews remoteView = null;
		// The list can be replaced by onDataSetChanged between the system's getCount and getViewAt
		// calls, so a stale position can arrive here.
		if (position >= getCount()) // Evitamos un IndexOutOfBoundsException
			return getLoadingView();
		else
			remoteView = new RemoteViews(_context.getPackageName(), R.layout.item_widget_tarea);

		Tarea tarea = _aLTareas.get(position);
		remoteView.setTextViewText(R.id.tvDescripcion, tarea.getDescripcion());

		// The deadline date shows only when the flag is on; any other value clears the text.
		if (tarea.getTopeActivada() == TareasCursorAdapter.ACTIVADA)
			remoteView.setTextViewText(R.id.tvFechaTope,
					Fecha.convertirDeSQLiteFechaHoraAFechaString(tarea.getFechaHoraTope()));
		else
			remoteView.setTextViewText(R.id.tvFechaTope, "");

		// The three states map to the three status strings. Any other value leaves the layout's
		// text.
		if (tarea.getEstado() == TareasCursorAdapter.POR_HACER)
			remoteView.setTextViewText(R.id.tvEstado, _context.getString(R.string.porHacer));
		else if (tarea.getEstado() == TareasCursorAdapter.HACIENDO)
			remoteView.setTextViewText(R.id.tvEstado, _context.getString(R.string.haciendo));
		else if (tarea.getEstado() == TareasCursorAdapter.HECHA) // Tarea hecha
			remoteView.setTextViewText(R.id.tvEstado, _context.getString(R.string.hecha));

		// High, medium and low priorities colour the status red, orange and green. Other values keep the
		// layout colour.
		if (tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_ALTA)
			remoteView.setTextColor(R.id.tvEstado, _context.getResources().getColor(R.color.red));
		else
			if (tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_MEDIA)
				remoteView.setTextColor(R.id.tvEstado, _context.getResources().getColor(R.color.orange));
			else
				if (tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_BAJA)
					remoteView.setTextColor(R.id.tvEstado, _context.getResources().getColor(R.color.green));

		Intent i = new Intent();
		// Only the extra is set here; the target activity comes from the template, so a row click
		// opens CrearTareaActivity with ID_TAREA.
		i.putExtra(TasksWidget.ID_TAREA, _aLTareas.get(position).getId());
		remoteView.setOnClickFillInIntent(R.id.rlItemTarea, i);

		return remoteView;
	}

    // ---------------------------------------------------------
	@Override
	public int getViewTypeCount() {
		// Every row uses the single item_widget_tarea layout.
		return 1;
	}

    // ---------------------------------------------------------
	@Override
	public boolean hasStableIds() {
		return true;
	}

    // ---------------------------------------------------------
	@Override
	public void onCreate() {
		// The database must be initialised before the first query.
		AccesoTareas.inicializaBDTareas(_context);
		_aLTareas = AccesoTareas.getArrayListTareasPorHacerYHaciendo();
	}

    // ---------------------------------------------------------
	@Override
	public void onDataSetChanged() {
		// Runs after TasksWidget calls notifyAppWidgetViewDataChanged and replaces the whole list,
		// which later getViewAt calls read.
		_aLTareas = AccesoTareas.getArrayListTareasPorHacerYHaciendo();
	}

    // ---------------------------------------------------------
	@Override
	public void onDestroy() {
		// Si hubiera que liberar elementos usados por la ListView
	}
}
