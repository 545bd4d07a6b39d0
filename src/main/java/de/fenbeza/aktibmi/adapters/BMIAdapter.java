package de.fenbeza.aktibmi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.Functions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for the protocol list; each row shows one BMI entry with its date, weight and the change
 * against the entry at position+1.
 */
public class BMIAdapter extends ArrayAdapter<BMI> {

    Context mContext;

    public BMIAdapter(Context context, ArrayList<BMI> bmi_values) {
        super(context, 0, bmi_values);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        BMI bmi_values = getItem(position);
        // Stays null when there is no entry at position+1. In that case no trend text is built.
        BMI bmi_valuesPrev = null;

        // The following entry may not exist; then there is no trend to show
        try {
            // On the last row, getItem indexes past the end and throws. The catch leaves
            // bmi_valuesPrev null.
            bmi_valuesPrev = getItem(position+1);
        }
        catch (Exception e) {

        }

        // default Value
        String kgOrLb = "kg";

        // choose unit prefernece
        if (Functions.useUnitKilograms(mContext)) {
            kgOrLb = "kg";
        } else {
            kgOrLb = "lb";
        }


        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.protocol_item, parent, false);
        }

        // Lookup view for data population

        TextView labelUnitKG = (TextView) convertView.findViewById(R.id.labelUnitKG);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView day = (TextView) convertView.findViewById(R.id.day);
        TextView kg = (TextView) convertView.findViewById(R.id.kg);
        TextView tendenz = (TextView) convertView.findViewById(R.id.tendenz);

        // Populate the data into the template view using the data object
        labelUnitKG.setText(kgOrLb);

        // Created must be non-null. It feeds the weekday and the time shown below.
        Calendar c = Calendar.getInstance();
        c.setTime(bmi_values.Created);

        // Uses the device's date format setting, so the date order follows the user's system
        // preference.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());

        String str_date = dateFormat.format(bmi_values.Created);

        // Uses the resources' configured locale, so weekday names follow the app language.
        SimpleDateFormat weekdayT = new SimpleDateFormat("EEEE", getContext().getResources().getConfiguration().locale);
        SimpleDateFormat dateT = new SimpleDateFormat("HH:mm", getContext().getResources().getConfiguration().locale);

        String weekDay = weekdayT.format(c.getTime());
        String str_time = dateT.format(c.getTime());

        String ten = "";

        if (bmi_valuesPrev != null) {
            if (bmi_valuesPrev.Weight < bmi_values.Weight) {
                // increased
                double rounded = Math.round(( (bmi_values.Weight-bmi_valuesPrev.Weight)) * 100.0 ) / 100.0;

                // String.format uses the default locale, so the separator may be a comma.
                ten = "+"+String.format( "%.1f", rounded );
                tendenz.setTextColor(Color.parseColor("#FF0000"));

            } else if (bmi_valuesPrev.Weight > bmi_values.Weight) {
                // decreased
                double rounded = Math.round(( (bmi_valuesPrev.Weight-bmi_values.Weight)) * 100.0 ) / 100.0;

                ten = "-"+String.format( "%.1f", rounded );
                tendenz.setTextColor(Color.parseColor("#00a8f7"));

            } else if (bmi_valuesPrev.Weight == bmi_values.Weight) {
                // Only exactly equal weights reach this branch.
                ten = "+-0";
                tendenz.setTextColor(Color.parseColor("#6c6c6c"));
            }
        }

        date.setText(str_date);
        time.setText((str_time+" "+getContext().getResources().getString(R.string.text_oClock)));
        day.setText(weekDay);

        // The label above follows the unit setting. The number is Weight rounded to one decimal.
        kg.setText(String.format( "%.1f", Functions.Round(bmi_values.Weight, 1)));
        tendenz.setText(ten);

        // Return the completed view to render on screen
        return convertView;
    }
}
