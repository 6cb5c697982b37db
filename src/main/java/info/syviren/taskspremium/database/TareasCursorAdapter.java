/*
 * Binds rows of the full task cursor, in getCursorTareas column order, to items inflated from
 * R.layout.tarea. Each item shows the description, a priority icon, and the deadline and alarm
 * when they are active. The class also holds the integer codes for flags, states and priorities
 * that AccesoTareas queries with and the other adapters compare against. Every branch either sets
 * or clears each deadline and alarm view, since list items are reused for other rows.
 */
package info.syviren.taskspremium.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.syviren.taskspremium.R;
import info.syviren.taskspremium.utilities.ColorAlarma;
import info.syviren.taskspremium.utilities.Fecha;

public class TareasCursorAdapter extends CursorAdapter
{
	/**
	 * Values of the tope_activada and alarma_activada columns.
	 */
	public final static int DESACTIVADA		= 0;
	public final static int ACTIVADA		= 1;
	/**
	 * States and priorities both use 0 to 2, so the two groups must not be confused when comparing
	 * columns.
	 */
	public final static int POR_HACER		= 0;
	public final static int HACIENDO		= 1;
	public final static int HECHA			= 2;
	public final static int PRIORIDAD_BAJA	= 0;
	public final static int PRIORIDAD_MEDIA	= 1;
	public final static int PRIORIDAD_ALTA	= 2;
		
	/**
	 * Boolean form of the support CursorAdapter constructor, where the flag turns auto-requery on.
	 */
	@SuppressWarnings("deprecation")
	public TareasCursorAdapter (Context context, Cursor c, boolean flag)
	{
		super (context, c, flag);
	}
	
	public TareasCursorAdapter(Context context, Cursor c, int flags)
	{
		super(context, c, flags);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void bindView (View view, Context context, Cursor cursor)
	{
		((TextView) view.findViewById (R.id.tvTarea)).setText(cursor.getString(1).replaceAll("<br>", "\n"));
		ImageView ivPrioridad = (ImageView) view.findViewById (R.id.ivPrioridad);
		// Column 3 is prioridad; a value outside 0 to 2 sets no background.
		switch (cursor.getInt(3))
		{
			case PRIORIDAD_BAJA:
				ivPrioridad.setBackgroundResource(R.drawable.ic_baja);
			break;
			
			case PRIORIDAD_MEDIA:
				ivPrioridad.setBackgroundResource(R.drawable.ic_media);
			break;
			
			case PRIORIDAD_ALTA:
				ivPrioridad.setBackgroundResource(R.drawable.ic_alta);
			break;
		}
		
		ImageView	ivFechaTope		= (ImageView)	view.findViewById(R.id.ivFechaTope);
		TextView	tvFechaTope		= (TextView)	view.findViewById(R.id.tvFechaTope);
		TextView	tvHoraTope		= (TextView)	view.findViewById(R.id.tvHoraTope);
		ImageView	ivAlarma		= (ImageView)	view.findViewById(R.id.ivAlarma);
		TextView	tvFechaAlarma	= (TextView)	view.findViewById(R.id.tvFechaAlarma);
		TextView	tvHoraAlarma	= (TextView)	view.findViewById(R.id.tvHoraAlarma);

		// Columns 7 to 10 are tope_activada, fecha_hora_tope, alarma_activada and
		// fecha_hora_alarma.
		if (cursor.getInt(7) == ACTIVADA)
		{
			// Fecha tope
			ivFechaTope.setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
			ivFechaTope.setVisibility(View.VISIBLE);
			
			Fecha.convertirDeSQLiteFechaHoraAUnixTime(cursor.getString(8));

			String	currentFechaHoraTope = cursor.getString(8);
			
			// The deadline icon's background colour comes from ColorAlarma, given the deadline
			// text and the context.
			ivFechaTope.setBackgroundColor	(ColorAlarma.getColorAlarma(currentFechaHoraTope, context));
			tvFechaTope.setText						(Fecha.convertirDeSQLiteFechaHoraAFechaString(currentFechaHoraTope));
			tvFechaTope.setVisibility			(View.VISIBLE);
			tvHoraTope.setText						(Fecha.convertirDeSQLiteFechaHoraAHoraString(currentFechaHoraTope));
			tvHoraTope.setVisibility			(View.VISIBLE);

			// The alarm is checked only inside the deadline branch, so an active alarm on a task
			// without an active deadline shows nothing.
			if (cursor.getInt(9) == ACTIVADA)
			{
				// Alarma
				ivAlarma.setImageResource	(R.drawable.ic_alarma_activada_36dp);
				ivAlarma.setVisibility		(View.VISIBLE);
				
				String currentFechaHoraAlarma = cursor.getString(10);

				tvFechaAlarma.setText			(Fecha.convertirDeSQLiteFechaHoraAFechaString(currentFechaHoraAlarma));
				tvFechaAlarma.setVisibility(View.VISIBLE);
				tvHoraAlarma.setText			(Fecha.convertirDeSQLiteFechaHoraAHoraString(currentFechaHoraAlarma));
				tvHoraAlarma.setVisibility(View.VISIBLE);
			}
			else
			{
				ivAlarma.setVisibility		(View.INVISIBLE);
				tvFechaAlarma.setText			(null);
				tvHoraAlarma.setText			(null);
			}
		}
		else
		{
			ivFechaTope.setVisibility	(View.INVISIBLE);
			tvFechaTope.setText				(null);
			tvHoraTope.setText				(null);
			ivAlarma.setVisibility		(View.INVISIBLE);
			tvFechaAlarma.setText			(null);
			tvHoraAlarma.setText			(null);
		}
	}
	
	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent)
	{
		 // attachToRoot is false because the list adds the returned view itself.
		 return LayoutInflater.from(parent.getContext()).inflate(R.layout.tarea, parent, false);
	}
}
