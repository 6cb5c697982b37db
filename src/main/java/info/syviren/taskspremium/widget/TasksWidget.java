package info.syviren.taskspremium.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import info.syviren.taskspremium.MainActivity;
import info.syviren.taskspremium.R;
import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.fragments.PorHacer;

/**
 * Each widget instance gets a list backed by WidgetService, a click that opens MainActivity, a
 * create-task button and a row template.
 */
public class TasksWidget extends AppWidgetProvider {
	public static final String ID_TAREA = "idTarea";
	 
	// ---------------------------------------------------------
	@Override
	public void onEnabled(Context context) { super.onEnabled(context); }
	@Override
	public void onDisabled(Context context) { super.onDisabled(context); }
	
	// ---------------------------------------------------------
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds)  // Bucle por todas las instancias del widget de esta app
			updateAppWidget(context, appWidgetManager, appWidgetId);
	}
	
	// ---------------------------------------------------------
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Intent para el servicio que conecta con el ListView
		// En Intent para el servicio hay que almacenar el ID del widget y se hace un Intent separado 
		// porque si no fuera así, los Intent serían los mismos y en las distintas instancias del widget
		// no cambiarían los datos.
		Intent intent = new Intent(context, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Intent.filterEquals ignores extras, so the widget id is copied into the data URI.
		// Otherwise all instances would share one factory.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		
		// cfl = Construir las vistas RemoteViews (una vista remota tiene 1 vista(widget) o más)
		RemoteViews cfl = new RemoteViews(context.getPackageName(), R.layout.tasks_widget);
		// tvSinTareas replaces the list while the adapter has no rows.
		cfl.setEmptyView(R.id.lvTareas, R.id.tvSinTareas);
		cfl.setRemoteAdapter(R.id.lvTareas, intent);

		// Click en el widget abre el MainActivity
		Intent clickIntent = new Intent(context, MainActivity.class);
		// Request codes 0 and 1 keep this PendingIntent apart from the create-task one. The row
		// template also uses 0 but targets another activity, so it stays separate.
		PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
		cfl.setOnClickPendingIntent(R.id.llWidget, clickPendingIntent);

		AccesoTareas.inicializaBDTareas(context);
		
		// Click en el botón para crear nueva tarea
		Intent intentCrearTarea = new Intent(context, CrearTareaActivity.class);
		// Sends CREAR under TAREA; row clicks send the task id under ID_TAREA instead.
		intentCrearTarea.putExtra(PorHacer.TAREA, PorHacer.CREAR);
		PendingIntent pendingIntentCreartarea = PendingIntent.getActivity(context, 1, intentCrearTarea, 0);
		cfl.setOnClickPendingIntent(R.id.ibNuevaTarea, pendingIntentCreartarea);
		
		// Avisar de que los datos de la lista han cambiado
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvTareas);
		
		Intent modificarTareaIntent = new Intent(context, CrearTareaActivity.class);
		// FLAG_UPDATE_CURRENT lets each update replace the template's extras. The rows add the
		// task id on click.
		PendingIntent modificarTareaPendingIntent = PendingIntent.getActivity(context, 0, modificarTareaIntent,
			PendingIntent.FLAG_UPDATE_CURRENT);
		cfl.setPendingIntentTemplate(R.id.lvTareas, modificarTareaPendingIntent);

		// Pushed last, after every handler and adapter is set on the views.
		appWidgetManager.updateAppWidget(appWidgetId, cfl);
	}
}
