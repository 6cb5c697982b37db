/*
 * Creates a new TareasRemoteViewsFactory for each widget list request, passing the application
 * context and the intent that carries the widget id.
 */
package info.syviren.taskspremium.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	// ---------------------------------------------------------
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TareasRemoteViewsFactory(this.getApplicationContext(), intent);
	}	
}
