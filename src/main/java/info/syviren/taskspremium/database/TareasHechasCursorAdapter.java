/*
 * Binds rows of the full task cursor to items of R.layout.tarea_hecha, the list of done tasks.
 * Each item shows the description, a priority icon, the creation, start and end dates, and the
 * deadline and alarm when they are active. Each of the three dates sits in its own LinearLayout,
 * which is hidden when the column holds an empty string and otherwise shows the date as
 * day/month/year. The deadline and alarm part follows the rules of TareasCursorAdapter without the
 * deadline colour, and it uses that class's constants for priority and flags.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import info.syviren.taskspremium.R;
import info.syviren.taskspremium.utilities.Fecha;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Reads columns by index in getCursorTareas order: 1 description, 3 priority, 4 to 6 the three
 * dates, 7 to 10 deadline and alarm.
 */
public class TareasHechasCursorAdapter extends CursorAdapter {
    public TareasHechasCursorAdapter(Context context, Cursor c, int flag)
    {
        super(context, c, flag);
    }

    /**
     * Boolean form of the support CursorAdapter constructor, where the flag turns auto-requery on.
     */
    public TareasHechasCursorAdapter(Context context, Cursor c, boolean flag)
    {
        super(context, c, flag);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ((TextView) view.findViewById(R.id.tvTarea)).setText(cursor.getString(1).replaceAll("<br>", "\n"));
        ImageView ivPrioridad = (ImageView) view.findViewById(R.id.ivPrioridad);
        // A priority outside 0 to 2 sets no background icon.
        switch (cursor.getInt(3))
        {
            case TareasCursorAdapter.PRIORIDAD_BAJA:
                ivPrioridad.setBackgroundResource(R.drawable.ic_baja);
                break;

            case TareasCursorAdapter.PRIORIDAD_MEDIA:
                ivPrioridad.setBackgroundResource(R.drawable.ic_media);
                break;

            case TareasCursorAdapter.PRIORIDAD_ALTA:
                ivPrioridad.setBackgroundResource(R.drawable.ic_alta);
                break;
        }

        // Fecha creación
        LinearLayout llFechaCreacion = (LinearLayout) view.findViewById(R.id.llFechaCreacion);

        // Column 4 is fecha_creacion.
        String fecha = cursor.getString(4);

        if(fecha.length() == 0)
        {
            // INVISIBLE rather than GONE keeps the row's space, so items keep their height
            // whichever dates exist.
            llFechaCreacion.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Date.valueOf accepts only text of the form yyyy-[m]m-[d]d and throws
            // IllegalArgumentException on any other non-empty text; a valid value is shown with
            // two-digit day and month and a four-digit year.
            llFechaCreacion.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvFechaCreacion)).setText(new SimpleDateFormat("dd/MM/yyyy").format(Date.valueOf(fecha)));
        }

        // Fecha comienzo
        LinearLayout llFechaComienzo = (LinearLayout) view.findViewById(R.id.llFechaComienzo);

        // Column 5 is fecha_comienzo, checked the same way as the creation date.
        fecha = cursor.getString(5);

        if(fecha.length() == 0)
        {
            llFechaComienzo.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The text view is looked up inside its own layout rather than the whole item.
            llFechaComienzo.setVisibility(View.VISIBLE);
            ((TextView) llFechaComienzo.findViewById(R.id.tvFechaComienzo)).setText(new SimpleDateFormat("dd/MM/yyyy").format(Date.valueOf(fecha)));
        }

        // Fecha fin
        LinearLayout llFechaFin = (LinearLayout) view.findViewById(R.id.llFechaFin);

        // Column 6 is fecha_fin.
        fecha = cursor.getString(6);

        if(fecha.length() == 0)
        {
            llFechaFin.setVisibility(View.INVISIBLE);
        }
        else
        {
            llFechaFin.setVisibility(View.VISIBLE);
            ((TextView) llFechaFin.findViewById(R.id.tvFechaFin)).setText(new SimpleDateFormat("dd/MM/yyyy").format(Date.valueOf(fecha)));
        }

        ImageView	ivFechaTope		= (ImageView) view.findViewById(R.id.ivFechaTope);
        TextView	tvFechaTope		= (TextView) view.findViewById(R.id.tvFechaTope);
        TextView	tvHoraTope		= (TextView) view.findViewById(R.id.tvHoraTope);
        ImageView	ivAlarma		= (ImageView) view.findViewById(R.id.ivAlarma);
        TextView	tvFechaAlarma	= (TextView) view.findViewById(R.id.tvFechaAlarma);
        TextView	tvHoraAlarma	= (TextView) view.findViewById(R.id.tvHoraAlarma);

        // Column 7 is tope_activada; the alarm in column 9 is only checked when the deadline is
        // active.
        if (cursor.getInt(7) == TareasCursorAdapter.ACTIVADA)
        {
            // Fecha tope
            ivFechaTope.setImageResource(R.drawable.ic_fecha_tope_activada_36dp);
            ivFechaTope.setVisibility(View.VISIBLE);
            // Unlike the active list, the deadline icon gets no colour from ColorAlarma here.
            String currentFechaHoraTope = cursor.getString(8);
            tvFechaTope.setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(currentFechaHoraTope));
            tvFechaTope.setVisibility(View.VISIBLE);
            tvHoraTope.setText(Fecha.convertirDeSQLiteFechaHoraAHoraString(currentFechaHoraTope));
            tvHoraTope.setVisibility(View.VISIBLE);

            if (cursor.getInt(9) == TareasCursorAdapter.ACTIVADA)
            {
                // Alarma
                ivAlarma.setImageResource(R.drawable.ic_alarma_activada_36dp);
                ivAlarma.setVisibility(View.VISIBLE);
                String	currentFechaHoraAlarma = cursor.getString(10);
                tvFechaAlarma.setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(currentFechaHoraAlarma));
                tvFechaAlarma.setVisibility(View.VISIBLE);
                tvHoraAlarma.setText(Fecha.convertirDeSQLiteFechaHoraAHoraString(currentFechaHoraAlarma));
                tvHoraAlarma.setVisibility(View.VISIBLE);
            }
            else
            {
                ivAlarma.setVisibility(View.INVISIBLE);
                tvFechaAlarma.setText(null);
                tvHoraAlarma.setText(null);
            }
        }
        else
        {
            // Each view is hidden or emptied so a reused item does not show another task's
            // deadline or alarm.
            ivFechaTope.setVisibility(View.INVISIBLE);
            tvFechaTope.setText(null);
            tvHoraTope.setText(null);
            ivAlarma.setVisibility(View.INVISIBLE);
            tvFechaAlarma.setText(null);
            tvHoraAlarma.setText(null);
        }
    }

    @Override
    public View newView (Context context, Cursor cursor, ViewGroup group)
    {
        // attachToRoot is false because the list adds the returned view itself.
        return LayoutInflater.from(group.getContext()).inflate(R.layout.tarea_hecha, group, false);
    }
}
