/*
 * Shows a search screen whose action-bar SearchView turns each change of the typed text into a
 * task query and lists the matching tasks as suggestions under the field. Each keystroke asks
 * AccesoTareas for a cursor, and a new BuscarAdapter binds its rows to result items that show
 * state, creation date and description, with the state text coloured by priority. Tapping a result
 * opens CrearTareaActivity in edit mode for that task's id, which the adapter keeps as the view's
 * tag.
 */
package info.syviren.taskspremium.buscar;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import info.syviren.taskspremium.R;
import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.fragments.PorHacer;
import info.syviren.taskspremium.utilities.Fecha;

public class BuscarActivity extends ListActivity
{
	/**
	 * Set in onCreateOptionsMenu and read by the text listener to reach the current suggestions
	 * adapter, so it is null until the menu has been created.
	 */
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_buscar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Para que se muestre el menú en la action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search, menu);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.iBuscarActivity).getActionView();
		// Keeps the field expanded so the user can type at once instead of first tapping an icon.
		searchView.setIconifiedByDefault(false);
		// Links the view to the searchable configuration declared for this activity, which
		// supplies the default submit behaviour.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String newText)
			{
				// Returning false leaves a submitted query to the SearchView's default handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Each keystroke opens a new cursor, so the one of the list it replaces is closed.
				if (searchView.getSuggestionsAdapter() != null)
				{
					searchView.getSuggestionsAdapter().changeCursor(null);
				}
				// An empty text removes the adapter rather than querying, since the pattern '%%'
				// would match every task.
				if (newText.length() > 0)
				{
					// Integer.MIN_VALUE has only the top bit set, so neither FLAG_AUTO_REQUERY (1)
					// nor FLAG_REGISTER_CONTENT_OBSERVER (2) is on and the adapter does not watch
					// its cursor.
					searchView.setSuggestionsAdapter(new BuscarAdapter(getApplicationContext(), AccesoTareas.getCursorBusquedaTareas(newText), Integer.MIN_VALUE));
				}
				else
				{
					searchView.setSuggestionsAdapter(null);
				}
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Consumes every menu selection without acting on it.
		return true;
	}

	/**
	 * Reads columns by position in the order getCursorBusquedaTareas selects them: 0 _id, 1
	 * descripcion, 2 estado, 3 prioridad, 4 fecha_creacion.
	 */
	private static class BuscarAdapter extends CursorAdapter
	{
		public BuscarAdapter(Context context, Cursor cursor, int flags)
		{
			super(context, cursor, flags);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buscar_tarea, parent, false);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor)
		{
			// getLong is boxed to a Long here, which the cast in the click handler relies on to
			// pass the id.
			view.setTag(cursor.getLong(0));

			TextView tvEstado = (TextView) view.findViewById(R.id.tvEstado);
			// Priority only sets the colour of the state text; a value outside 0 to 2 sets no
			// colour.
			switch(cursor.getInt(3))
			{
				case TareasCursorAdapter.PRIORIDAD_BAJA:
				tvEstado.setTextColor(Color.parseColor("#54c919"));
				break;

				case TareasCursorAdapter.PRIORIDAD_MEDIA:
				tvEstado.setTextColor(Color.parseColor("#e1f5900b"));
				break;

				case TareasCursorAdapter.PRIORIDAD_ALTA:
				tvEstado.setTextColor(Color.parseColor("#dc1717"));
				break;
			}
			switch(cursor.getInt(2))
			{
				case TareasCursorAdapter.POR_HACER:
				tvEstado.setText(R.string.porHacer);
				break;

				case TareasCursorAdapter.HACIENDO:
				tvEstado.setText(R.string.haciendo);
				break;

				case TareasCursorAdapter.HECHA:
				tvEstado.setText(R.string.hecha);
				break;
			}
			((TextView) view.findViewById(R.id.tvFechaCreacion)).setText(Fecha.convertirDeSQLiteFechaHoraAFechaString(cursor.getString(4)));
			((TextView) view.findViewById(R.id.tvDescripcion)).setText(cursor.getString(1).replaceAll("<br>", "\n"));
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The context comes from getApplicationContext, which is not an activity, so
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it.
					Intent i = new Intent(context.getApplicationContext(), CrearTareaActivity.class);
					i.putExtra(PorHacer.ID, (Long) v.getTag());
					i.putExtra(PorHacer.TAREA, PorHacer.EDITAR);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});
		}
	}
}
