/*
 * The kg flag drives the unit labels, the ranges of the value pickers and how save() parses the
 * height. changeUnit converts the shown values whenever the radio switch flips, so the form keeps
 * its values in the unit that kg names. The birthday lives in mYear, mMonth and mDay; the date
 * picker sets it and its button shows it. save() reads these fields and the button texts.
 */
package de.fenbeza.aktibmi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.classes.User;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.util.Calendar;

/**
 * Launcher. Opens MainActivity when readings exist, otherwise shows the first-start form, which
 * stores the unit, the user row and the first reading.
 */
public class StartActivity extends ActionBarActivity implements DatePickerDialog.OnDateSetListener {

    /* FIELDS */
    Button inputHeight;
    Button inputWeight;
    Button inputDesiredWeight;
    Button buttonBirthday;
    RadioGroup radioGender;

    protected TextView labelUnitKG;
    protected TextView labelUnitKG2;
    protected TextView labelUnitCM;

    /* BIRTHDAY */
    private int mYear;
    /**
     * mMonth is zero-based, as Calendar.MONTH returns it, and passes unchanged into Calendar.set
     * and the date picker.
     */
    private int mMonth;
    private int mDay;

    /**
     * True while the form shows kilograms and centimetres; every conversion and every range choice
     * reads it.
     */
    boolean kg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DBHandler
        DBHandler dbHandler = new DBHandler(this, null, null, 1);

        // getAllRows is used only for its size; the return after finish keeps the form from being
        // inflated for an activity that is closing.
        if (dbHandler.getAllRows().size() > 0) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_start);

        inputHeight = (Button) findViewById(R.id.inputHeight);
        inputWeight = (Button) findViewById(R.id.inputWeight);
        inputDesiredWeight = (Button) findViewById(R.id.inputDesiredWeight);
        buttonBirthday = (Button) findViewById(R.id.buttonBirthday);
        radioGender = (RadioGroup) findViewById(R.id.radioGender);

        labelUnitKG = (TextView) findViewById(R.id.labelUnitKG);
        labelUnitKG2 = (TextView) findViewById(R.id.labelUnitKG2);
        labelUnitCM = (TextView) findViewById(R.id.labelUnitCM);

        // The form opens in the stored unit, which is kilograms unless set otherwise.
        kg = Functions.useUnitKilograms(this);
        if (kg) {
            inputHeight.setText("170");
            inputWeight.setText(Functions.FormatNumber(this, 70.0));
            inputDesiredWeight.setText(Functions.FormatNumber(this, 65.0));
        } else {
            // The default height in pounds starts from a feet string and is shown through
            // displayFtInch, the same way changeUnit shows it.
            inputHeight.setText(Functions.displayFtInch("5.7", false));
            inputWeight.setText(Functions.FormatNumber(this, 154.0));
            inputDesiredWeight.setText(Functions.FormatNumber(this, 143.0));
        }
        showUnit();

        RadioGroup radioUnit = (RadioGroup) findViewById(R.id.radioUnit);
        radioUnit.check(kg ? R.id.radioKg : R.id.radioLb);
        // The listener is attached after check(), so selecting the stored unit does not run
        // changeUnit.
        radioUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeUnit(checkedId == R.id.radioKg);
            }
        });

        // The pickers are wired after the defaults are set; each one starts from its button's
        // current text.
        initSpinner(inputHeight, getString(R.string.text_start_choose_height), true);
        initSpinner(inputWeight, getString(R.string.text_choose_weight), false);
        initSpinner(inputDesiredWeight, getString(R.string.text_choose_desiredWeight), false);

        // The birthday starts 30 years back from today.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR) - 30;
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();

        initActionBar();
        initDatePickerDialog();
    }

    public void initDatePickerDialog()
    {
        // The dialog is built once with the starting birthday; later picks come back through
        // onDateSet.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, mYear, mMonth, mDay, false);
        buttonBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded is true while the dialog fragment is attached, so a second tap does not
                // add it again.
                if (!datePickerDialog.isAdded()) {
                    datePickerDialog.setVibrate(false);
                    datePickerDialog.setCloseOnSingleTapDay(true);
                    datePickerDialog.show(getSupportFragmentManager(), "datepicker");
                }
            }
        });
    }

    private void updateDisplay() {
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());
        // Uses the short date format from the device's settings.
        buttonBirthday.setText(dateFormat.format(c.getTime()));
    }

    private void showUnit() {
        labelUnitKG.setText(kg ? "kg" : "lb");
        labelUnitKG2.setText(kg ? "kg" : "lb");
        // Pounds show no height unit label, because the height text itself holds the feet and
        // inches.
        labelUnitCM.setText(kg ? "cm" : "");
    }

    /*
     * Shows the height and both weights in the chosen unit, converted from the current values.
     */
    private void changeUnit(boolean toKg) {
        String height = inputHeight.getText().toString();
        // Weights are shown through FormatNumber; every parse of these texts turns a comma into a
        // dot first, because Double.parseDouble accepts only a dot.
        double weight = Double.parseDouble(inputWeight.getText().toString().replace(",", "."));
        double desiredWeight = Double.parseDouble(inputDesiredWeight.getText().toString().replace(",", "."));

        if (toKg) {
            // Feet and inches come from the old text as parts 0 and 1; the int cast drops the
            // fraction, so 170.9 cm shows as 170.
            double centimeter = Functions.feetInchToCentimeter(Functions.getHeight(false, height, 0), Functions.getHeight(false, height, 1));
            inputHeight.setText(String.valueOf((int) centimeter));
            weight = Functions.poundToKilograms(weight);
            desiredWeight = Functions.poundToKilograms(desiredWeight);
        } else {
            inputHeight.setText(Functions.displayFtInch(Functions.centimeterToFeet(Functions.getHeight(true, height, 0)), false));
            weight = Functions.kilogramsToPound(weight);
            desiredWeight = Functions.kilogramsToPound(desiredWeight);
        }
        inputWeight.setText(Functions.FormatNumber(this, weight));
        inputDesiredWeight.setText(Functions.FormatNumber(this, desiredWeight));

        // kg changes only after the conversion, so the pickers and save() switch unit together
        // with the shown values.
        kg = toKg;
        showUnit();
    }

    /*
     * The ranges follow the unit at the time of the click: 100 to 250 cm or 3 to 8 ft (inches up
     * to 11), 20 to 200 kg or 40 to 400 lb with one decimal.
     */
    private void initSpinner(final Button inp, final String title, final boolean height)
    {
        inp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions functions = new Functions();
                String active = inp.getText().toString();

                if (height && kg) {
                    functions.NumberDialog(StartActivity.this, getApplicationContext(), title, 100, 250, active, inp, null, 0);
                } else if (height) {
                    functions.NumberDialog(StartActivity.this, getApplicationContext(), title, 3, 8, active, inp, null, 11);
                } else if (kg) {
                    functions.NumberDialog(StartActivity.this, getApplicationContext(), title, 20, 200, active, inp, null, 9);
                } else {
                    functions.NumberDialog(StartActivity.this, getApplicationContext(), title, 40, 400, active, inp, null, 9);
                }
            }
        });
    }

    private void initActionBar() {

        Functions.initActionBar(this, R.string.text_activity_start);

        // Nothing lies behind the start screen.
        ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);
    }

    public void save(View v) {

        // DBHandler
        DBHandler dbHandler = new DBHandler(getApplicationContext(), null, null, 1);

        // The unit is stored first so that MainActivity reads the unit these values were entered
        // in.
        Functions.saveUnitKilograms(this, kg);

        Calendar birthday = Calendar.getInstance();
        birthday.set(mYear, mMonth, mDay);

        // Gender: 0 female, 1 male.
        User user = new User();
        user.UID = 0;
        // Any state other than radioMale checked, including none at all, stores 0.
        user.Gender = radioGender.getCheckedRadioButtonId() == R.id.radioMale ? 1 : 0;
        // The time of day is the current one, because Calendar.set changes only the year, month
        // and day.
        user.Birthday = birthday.getTime();
        user.Purchased = 0;
        dbHandler.addMain(user);

        BMI b = new BMI();
        b.UID = 0;
        b.DesiredWeight = Double.parseDouble(inputDesiredWeight.getText().toString().replace(",", "."));
        b.Weight = Double.parseDouble(inputWeight.getText().toString().replace(",", "."));
        // All three height fields are read with the current unit: part 0 fills both Height and
        // Height_ft, and part 1 fills Height_inch.
        b.Height = Functions.getHeight(kg, inputHeight.getText().toString(), 0);
        b.Height_ft = Functions.getHeight(kg, inputHeight.getText().toString(), 0);
        b.Height_inch = Functions.getHeight(kg, inputHeight.getText().toString(), 1);
        b.Created = Calendar.getInstance().getTime();
        dbHandler.addBMI(b);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Clearing the task leaves no way back to this form.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(mainIntent);
        finish();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        updateDisplay();
    }
}
