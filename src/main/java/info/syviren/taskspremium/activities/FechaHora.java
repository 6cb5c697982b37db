/*
 * Lets the user pick a date and a time and hands them back to the calling activity as two string
 * extras under FECHA and HORA with RESULT_OK. The OK button builds both strings from the pickers
 * and then closes the screen.
 */
package info.syviren.taskspremium.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import info.syviren.taskspremium.R;

public class FechaHora extends Activity
{
    public static final String FECHA = "fecha";
    public static final String HORA = "hora";

    private DatePicker _dpFecha;
    private TimePicker _tpHora;
    private Button _btnFechaHoraOk;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fecha_hora);

        _dpFecha = (DatePicker)findViewById(R.id.dpFecha);
        // A stored limit of 0 means no maximum; any other value caps the picker at that limit in
        // milliseconds.
        if(CrearTareaActivity._fechaTopeSeleccionada != 0) _dpFecha.setMaxDate(CrearTareaActivity._fechaTopeSeleccionada);

        _tpHora = (TimePicker)findViewById(R.id.tpHora);
        // Only the display follows the device's 12/24-hour setting; the returned hour is always
        // read as 0–23.
        _tpHora.setIs24HourView(DateFormat.is24HourFormat(this));

        _btnFechaHoraOk = (Button)findViewById(R.id.btnFechaHoraOk);
        _btnFechaHoraOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months are zero-based, so January (0) becomes 1. Month and day are
                // not zero-padded.
                String fecha = _dpFecha.getYear() + "/" + (_dpFecha.getMonth() + 1) + "/" + _dpFecha.getDayOfMonth();
                // Minutes under 10 get a leading zero and the hour does not, so 9 h 5 min gives
                // "9:05".
                String hora = _tpHora.getCurrentHour() + ":" + (_tpHora.getCurrentMinute() < 10 ? "0" + _tpHora.getCurrentMinute() : _tpHora.getCurrentMinute());

                Intent intent = new Intent();
                intent.putExtra(FECHA, fecha);
                intent.putExtra(HORA, hora);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
