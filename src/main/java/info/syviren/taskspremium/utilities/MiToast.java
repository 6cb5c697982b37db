/*
 * Shows a short toast that uses the custom mi_toast layout, putting the message into its tvMensaje
 * view. The two overloads are identical except that one takes a string resource id and the other
 * literal text.
 */
package info.syviren.taskspremium.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import info.syviren.taskspremium.R;

public class MiToast {

	// ----------------------------------------------------------------------------------------------
	public static void muestra(final Context context, final int resIDMensaje) {
		final Toast miToast = new Toast(context);
		miToast.setDuration(Toast.LENGTH_SHORT);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent is used because a toast view has no parent; the root's own layout
		// parameters are then ignored.
		@SuppressLint("InflateParams") View miToastView = inflater.inflate(R.layout.mi_toast, null, false);
		TextView tvMensaje = (TextView) miToastView.findViewById(R.id.tvMensaje);
		// The int overload of setText resolves a string resource, so the argument must be a valid
		// string id or Resources.NotFoundException is thrown.
		tvMensaje.setText(resIDMensaje);

		miToast.setView(miToastView);
		miToast.show();
	}
	
	// ----------------------------------------------------------------------------------------------
	public static void muestra(final Context context, final String textoMensaje) {
		final Toast miToast = new Toast(context);
		miToast.setDuration(Toast.LENGTH_SHORT);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View miToastView = inflater.inflate(R.layout.mi_toast, null, false);
		TextView tvMensaje = (TextView) miToastView.findViewById(R.id.tvMensaje);
		tvMensaje.setText(textoMensaje);
		
		miToast.setView(miToastView);
		miToast.show();
	}
}
