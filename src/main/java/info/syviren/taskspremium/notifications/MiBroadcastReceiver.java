package info.syviren.taskspremium.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import info.syviren.taskspremium.R;
import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.activities.NotificacionActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.utilities.Preferencias;

/**
 * Runs when a task alarm fires. It turns the task's alarm off in the database and posts a
 * notification that opens NotificacionActivity.
 */
public class MiBroadcastReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_CHANNEL_ID = "7777" ;
	@TargetApi(Build.VERSION_CODES.O)
	private void createNotificationChannel(Context context, NotificationManager notificationManager) {

		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.app_name);
			String description = context.getString(R.string.app_name);
			// Calling this on every alarm does no harm. An existing channel with this id keeps its
			// importance and the user's settings.
			// Below default importance the channel plays no sound.
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel =
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			channel.setDescription(description);

			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public void onReceive(Context context, Intent i) {

		// A missing extra gives 0, and task 0 is then looked up.
		int notificacionId =  i.getIntExtra(CrearTareaActivity.NOTIFICACION_ID, 0);

		final Intent mi_intent = new Intent(Intent.makeMainActivity( new ComponentName(context,NotificacionActivity.class)));
		mi_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mi_intent.putExtra(CrearTareaActivity.NOTIFICACION_ID,  notificacionId);

		// The database is initialised here because this receiver can run when no screen of the app
		// has opened it.
		AccesoTareas.inicializaBDTareas(context);
		Tarea tarea = AccesoTareas.getTarea(notificacionId);

		mi_intent.putExtra(CrearTareaActivity.FECHA_HORA_ALARMA, tarea.getFechaHoraAlarma());
		// Saving the flag off keeps MiBootReceiver's query, which needs alarma_activada = 1, from
		// scheduling this alarm again.
		tarea.setAlarmaActivada(TareasCursorAdapter.DESACTIVADA);

		AccesoTareas.actualizaTarea(notificacionId, tarea);

		// Task id as request code keeps each task's PendingIntent and extras separate. The same id
		// is used in notify, so a later alarm for the same task replaces its notification.
		PendingIntent pIntent = PendingIntent.getActivity(context, notificacionId, mi_intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create the channel.
		createNotificationChannel(context, notificationManager);

		// Notification

		// Define el color del icono de notificacion según la prioridad
		int colorRes = Color.GREEN;
		// High priority is red, medium orange and low green. Any other value keeps the plain
		// Color.GREEN constant.
		if (tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_ALTA) {
			colorRes = context.getResources().getColor(R.color.red);
		} else if (tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_MEDIA) {
			colorRes = context.getResources().getColor(R.color.orange);
		} else if (tarea.getPrioridad() == TareasCursorAdapter.PRIORIDAD_BAJA) {
			colorRes = context.getResources().getColor(R.color.green);
		}

		// LED
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

		builder.setLights(colorRes, 1000, 500);
		builder 
			.setSmallIcon(R.drawable.ic_fecha_tope_activada_36dp) // icono de notificación más pequeño
			.setColor(colorRes)
			.setContentTitle(context.getString(R.string.app_name)) // título notificación
			.setContentText(tarea.getDescripcion().replaceAll("<br>","\n"))// texto de notificación
			.setContentIntent(pIntent); // asociado a un intent

		Uri sonido = Uri.EMPTY;
		if(Preferencias.getSonidoNotificacion(context) == Preferencias.SONIDO_NORMAL) {
			builder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		else if(Preferencias.getSonidoNotificacion(context) != Preferencias.SONIDO_OFF) {

			// Any value other than normal or off is used as a resource id inside an
			// android.resource URI for this package.
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + Preferencias.getSonidoNotificacion(context)),AudioManager.STREAM_NOTIFICATION);
		}

		Notification notification = builder.build();

		//  Sonido repetitivo
		if(Preferencias.getSonidoRepetitivo(context)) {
			// Added to the flags the builder set (the lights). The sound then repeats until the
			// notification is cancelled or the shade is opened.
			notification.flags |= Notification.FLAG_INSISTENT;
		}

		// Vibración
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Génera la notificación
		notificationManager.notify(notificacionId, notification);

	}

}
