/*
 * Adds a new weight entry or edits an existing one, then returns to the main screen. onCreate
 * picks the mode from the launch Intent, fills the height field and the two weight buttons from
 * the entry being edited or from the most recent stored row, and wires the date and time pickers.
 * The picker callbacks keep the chosen date and time in the m* fields, and insert reads them back
 * to build the Created timestamp. For a new entry, insert compares how close the new and previous
 * weights are to their desired weights and may show a full-screen overlay, with an optional sound,
 * before going back to the main screen.
 */
package de.fenbeza.aktibmi.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for both picker dialogs, so onDateSet and onTimeSet receive the
 * user's choices.
 */
public class AddActivity extends ActionBarActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {


    /**
     * Set by initActionBar; hidden whenever the result overlay is shown in insert, so the overlay
     * is not covered.
     */
    ActionBar actionBar;

    /* FIELDS */
    EditText inputHeight;
    /**
     * Weight values are shown on buttons, not text fields; tapping one opens a number dialog (see
     * initSpinner), and insert parses the button text.
     */
    Button inputWeight;
    Button inputDesiredWeight;

    /**
     * Shows "kg" or "lb", following the unit setting read in onCreate.
     */
    protected TextView labelUnitKG;

    /* VARIABLES */
    BMI first = null;
    /**
     * True when the activity was started with extras; it picks the update path in insert over the
     * insert path.
     */
    boolean edit = false;
    boolean choosedDate = false;
    /**
     * The stored entry loaded in edit mode; insert reuses its ID and LastModified, and remove
     * deletes it by ID.
     */
    BMI editBMI = null;

    /* DATE */
    // Button
    private Button mPickDate;
    private Button myPickTime;
    /**
     * Ids passed to showDialog by the first click listeners in onCreate.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * Selected date parts; mMonth is zero-based as returned by Calendar, so a display or parse
     * adds 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Selected hour (0 to 23) and minute; seconds are not picked and come from the clock in
     * insert.
     */
    private int mHour;
    private int mMinutes;

    /**
     * Unit suffix put into the overlay messages; kg and kgOrLb are set together in onCreate.
     */
    String kgOrLb = "kg";
    boolean kg = true;
    /**
     * Sound preference, default true; when false the jingles in insert are not played.
     */
    boolean sharedSounds = true;


    /**
     * Order matters: the date and time fields start at now, are overwritten by the edited entry if
     * any, and only then are the picker dialogs created in initDatePickerDialog, so the dialogs
     * open at the entry's own date and time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        // Reads the private preference file; a missing key counts as sounds on.
        SharedPreferences sharedPref = this.getSharedPreferences( "de.fenbeza.aktibmi" , this.MODE_PRIVATE);
        sharedSounds = sharedPref.getBoolean("de.fenbeza.aktibmi.sounds", true);

        // DBHandler
        DBHandler dbHandler = new DBHandler(this, null, null, 1);

        // These showDialog listeners are replaced by initDatePickerDialog at the end of onCreate,
        // which sets new listeners on the same buttons.
        mPickDate = (Button) findViewById(R.id.myDatePickerButton);
        mPickDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        myPickTime = (Button) findViewById(R.id.myTimePickerButton);
        myPickTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TIME_DIALOG_ID);
            }
        });

        // get the current date
        final Calendar c = Calendar.getInstance();
        // Defaults to the current date and time, used as is for a new entry.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinutes = c.get(Calendar.MINUTE);

        // display the current date and time
        updateDisplay();
        // Both display helpers need mPickDate and myPickTime, which are looked up above.
        updateDisplayTime();

        inputHeight = (EditText)findViewById(R.id.inputHeight);
        Button buttonRemove = (Button)findViewById(R.id.buttonRemove);
        inputWeight = (Button)findViewById(R.id.inputWeight);
        inputDesiredWeight = (Button)findViewById(R.id.inputDesiredWeight);

        labelUnitKG = (TextView) findViewById(R.id.labelUnitKG);

        // Picks the unit once; the kg flag also decides the weight ranges below and how height is
        // shown and parsed through Functions.
        if (Functions.useUnitKilograms(this)) {
            kg = true;
            kgOrLb = "kg";
            labelUnitKG.setText("kg");
        } else {
            kg = false;
            kgOrLb = "lb";
            labelUnitKG.setText("lb");
        }


        // Read Intent if it's Edit or Create
        Intent intent = getIntent();
        // Any extras bundle means edit mode; a plain launch without extras creates a new entry.
        Bundle b = intent.getExtras();

        if (b != null) {

            buttonRemove.setVisibility(View.VISIBLE);

            edit = true;

            // Precondition: the caller must put an Integer under "id"; the cast unboxes it, so a
            // missing or differently typed value throws here.
            int selectedID = (int)b.get("id");

            editBMI = dbHandler.getBMI(selectedID);

            // Splits the stored Created date into the same fields the pickers use, so saving
            // without touching the pickers keeps the original date and minute.
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(editBMI.Created);
            mYear = myCal.get(Calendar.YEAR);
            mMonth = myCal.get(Calendar.MONTH);
            mDay = myCal.get(Calendar.DAY_OF_MONTH);
            mHour = myCal.get(Calendar.HOUR_OF_DAY);
            mMinutes = myCal.get(Calendar.MINUTE);

            updateDisplay();
            updateDisplayTime();

            // Height text is formatted for the current unit from the metric height or the feet and
            // inch fields.
            inputHeight.setText(Functions.displayHeight(kg, editBMI.Height, editBMI.Height_ft, editBMI.Height_inch));
            // Kilogram weights range from 20 to 200 and pound weights from 40 to 400; the start
            // value is the stored weight rounded to one decimal and formatted by
            // Functions.FormatNumber, e.g. 72.46 becomes 72.5.
            if (kg) {
                initSpinner(inputWeight, 20, 200, Functions.FormatNumber(this, Functions.Round(editBMI.Weight, 1)), getString(R.string.text_choose_weight), 9);
                initSpinner(inputDesiredWeight, 20, 200, Functions.FormatNumber(this, Functions.Round(editBMI.DesiredWeight,1)), getString(R.string.text_choose_desiredWeight), 9);
            } else {
                initSpinner(inputWeight, 40, 400, Functions.FormatNumber(this, Functions.Round(editBMI.Weight, 1)), getString(R.string.text_choose_weight), 9);
                initSpinner(inputDesiredWeight, 40, 400, Functions.FormatNumber(this, Functions.Round(editBMI.DesiredWeight, 1)), getString(R.string.text_choose_desiredWeight), 9);
            }

        } else {
            // In create mode the latest stored row prefills the form and is kept in first as the
            // baseline for the comparison in insert; with an empty table, first stays null and the
            // weight buttons get no dialog listener here.
            ArrayList<BMI> bmi = dbHandler.getLastRow();
            // Check if DBHandler is empty
            if(bmi != null && bmi.size() > 0) {
                first = bmi.get(0);

                if (first != null) {
                    inputHeight.setText(Functions.displayHeight(kg, first.Height, first.Height_ft, first.Height_inch));
                    // Initialize Spinner
                    if (kg) {
                        initSpinner(inputWeight, 20, 200, Functions.FormatNumber(this, Functions.Round(first.Weight, 1)), getString(R.string.text_choose_weight), 9);
                        initSpinner(inputDesiredWeight, 20, 200, Functions.FormatNumber(this, Functions.Round(first.DesiredWeight, 1)), getString(R.string.text_choose_desiredWeight), 9);
                    } else {
                        initSpinner(inputWeight, 40, 400, Functions.FormatNumber(this, Functions.Round(first.Weight, 1)), getString(R.string.text_choose_weight), 9);
                        initSpinner(inputDesiredWeight, 40, 400, Functions.FormatNumber(this, Functions.Round(first.DesiredWeight, 1)), getString(R.string.text_choose_desiredWeight), 9);
                    }
                }
            }
        }

        // Passing this as activity is unused by initActionBar, which uses this directly.
        initActionBar(this);

        // Must run after the date and time fields are final for this screen, because the dialogs
        // take their start values at creation.
        initDatePickerDialog();
    }

    /**
     * Each dialog is created once here, so its start value is the date or time known when onCreate
     * ends.
     */
    public void initDatePickerDialog()
    {
        // The final flag is passed as given to the library's newInstance.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, mYear, mMonth, mDay, false);
        mPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded blocks a second show while the dialog fragment is already attached, for
                // example on a quick double tap.
                if (!datePickerDialog.isAdded()) {
                    datePickerDialog.setVibrate(false);
                    datePickerDialog.setCloseOnSingleTapDay(true);
                    datePickerDialog.show(getSupportFragmentManager(), "datepicker");
                }
            }
        });

        // The two false flags are passed as given to the library's newInstance.
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, mHour, mMinutes, false, false);
        myPickTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timePickerDialog.isAdded()) {
                    timePickerDialog.setVibrate(false);
                    timePickerDialog.setCloseOnSingleTapMinute(true);
                    timePickerDialog.show(getSupportFragmentManager(), "timepicker");
                }
            }
        });
    }

    /**
     * Builds a dd/MM/yyyy string from the fields, parses it back into a Date, and then formats
     * that Date with the device's locale date format for the button text; mMonth + 1 turns
     * Calendar's zero-based month into a calendar month.
     */
    private void updateDisplay() {
        StringBuilder stringDate = new StringBuilder()
                .append(String.format("%02d",mDay)).append("/")
                .append(String.format("%02d",(mMonth + 1))).append("/")
                .append(mYear);
        // The parse pattern must match the string built above, day first then month then year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(stringDate.toString());
        } catch ( ParseException p) {

        }
        // Uses the system date format of the device, so the button text follows the user's locale
        // and not the dd/MM/yyyy pattern.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());
        String str_date = dateFormat.format(date);
        choosedDate = true;
        mPickDate.setText(str_date);
    }
    /**
     * Shows the time as HH:mm with two-digit padding, e.g. hour 7 and minute 5 give 07:05.
     */
    private void updateDisplayTime() {
        choosedDate = true;
        myPickTime.setText(
                new StringBuilder()
                        .append(String.format("%02d",mHour)).append(":")
                        .append(String.format("%02d",mMinutes)));
    }

    /*
     * The initSpinner function is for initializing all spinner.
     *
     */
    private void initSpinner(final Button inp, final int min, final int max, String value, final String title, final int maxInput2)
    {

        // Sets the start text and a listener that opens Functions.NumberDialog with the given
        // title, range min to max, the button's current text as the start value and the button
        // itself, plus the extra argument maxInput2.
        inp.setText(value);
        inp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions functions = new Functions();

                // The current text is read at click time, so the dialog opens at the last value
                // shown on the button and not at the value passed to initSpinner.
                functions.NumberDialog(AddActivity.this, getApplicationContext(), title, min, max, inp.getText().toString(), inp, null, maxInput2 );
            }
        });
    }

    /**
     * Sets up the action bar title through Functions and makes the back button close this screen
     * without saving.
     */
    private void initActionBar (final AddActivity activity) {

        // The returned bar is kept so insert can hide it before showing the overlay.
        actionBar = Functions.initActionBar(this, R.string.text_activity_add);

        ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
        // finish returns to the previous screen; nothing is written to the database.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }
        });

    }



    /**
     * Saves the form, updating the entry in edit mode or adding a new one otherwise. After a new
     * entry it compares a ratio for the new and the previous entry: the larger of weight and
     * desired weight divided by the smaller. A ratio nearer to 1 means nearer to the goal, so
     * equal, smaller and larger ratios pick the three overlay messages. If no overlay is shown, it
     * goes straight to tab 1 of MainActivity.
     */
    public void insert(View v) {

        // DBHandler
        DBHandler dbHandler = new DBHandler(getApplicationContext(), null, null, 1);

        EditText inputHeight = (EditText)findViewById(R.id.inputHeight);

        // Error Message
        String error = "";

        boolean bool_error = false;

        // Print Error Message if bool_eror true
        if (bool_error) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        } else { // save success
            // The English locale keeps the Calendar and the parser below independent of device
            // formats.
            Calendar mCal = Calendar.getInstance(new Locale("en", "EN"));
            // The pickers give only hour and minute, so the current second is added to the
            // timestamp.
            int seconds = mCal.get(Calendar.SECOND);

            if (edit) {
                // Builds M/d/yyyy H:m:s without padding; SimpleDateFormat still parses it with the
                // padded pattern, since numeric fields are read by value when parsing.
                String str_createdDate = (mMonth + 1) + "/" + mDay + "/" + mYear + " " + mHour + ":" + mMinutes + ":" + seconds;
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", new Locale("en", "EN"));
                Date date = null;

                try {
                    date = formatter.parse(str_createdDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Edit
                BMI b = new BMI();
                b.UID = 0;
                // Commas are turned into dots because the button text may be formatted with a
                // decimal comma, e.g. "72,5" becomes 72.5 for parseDouble.
                b.DesiredWeight = Double.parseDouble(inputDesiredWeight.getText().toString().replace(",", "."));
                b.Weight = Double.parseDouble(inputWeight.getText().toString().replace(",", "."));
                // Keeps the original ID so updateBMI targets the same row, and copies LastModified
                // from the loaded entry.
                b.ID = editBMI.ID;
                b.Height = Functions.getHeight(kg, inputHeight.getText().toString(), 0);
                b.Height_ft = Functions.getHeight(kg, inputHeight.getText().toString(), 0);
                b.Height_inch = Functions.getHeight(kg, inputHeight.getText().toString(), 1);
                b.LastModified =  editBMI.LastModified;
                b.Created = date;
                // After an update, control falls past the comparison block to the navigation at
                // the end of the method.
                dbHandler.updateBMI(b);
            } else {
                // Read before addBMI, so this is the row that was latest before this save.
                ArrayList<BMI> bmiLast = dbHandler.getLastRow();
                BMI last = null;
                if (bmiLast != null && bmiLast.size() > 0) {
                    last = bmiLast.get(0);
                }

                String str_createdDate = (mMonth + 1) + "/" + mDay + "/" + mYear + " " + mHour + ":" + mMinutes + ":" + seconds;
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", new Locale("en", "EN"));
                Date date = null;

                try {
                    date = formatter.parse(str_createdDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Insert
                BMI b = new BMI();
                b.UID = 0;
                // Same comma-to-dot conversion as in the edit path.
                b.DesiredWeight = Double.parseDouble(inputDesiredWeight.getText().toString().replace(",","."));
                b.Height = Functions.getHeight(kg, inputHeight.getText().toString(), 0);
                b.Height_ft = Functions.getHeight(kg, inputHeight.getText().toString(), 0);
                b.Height_inch = Functions.getHeight(kg, inputHeight.getText().toString(), 1);
                b.Weight = Double.parseDouble(inputWeight.getText().toString().replace(",", "."));
                b.Created = date;
                // Functions.setAlarm is called only on this insert path, not after an update.
                dbHandler.addBMI(b);

                // Any value of 0 or below is marked -1 so that entry gives ratio 0 below.
                Functions.setAlarm(this);

                double dwLast = 0;
                double wLast  = 0;

                if (b.DesiredWeight > 0) {
                    dwLast = b.DesiredWeight;
                } else {
                    dwLast = -1;
                }

                if (b.Weight > 0) {
                    wLast  = b.Weight;
                } else {
                    wLast  = -1;
                }

                // Ratio stays 0 if either value is not positive. Example: weight 80 and desired 70
                // give 80 / 70 ≈ 1.143; desired 90 with weight 80 gives 90 / 80 = 1.125.
                double lastF = 0;

                if (dwLast > -1 && wLast > -1) {
                    if (dwLast > wLast) {
                        lastF = dwLast / wLast;
                    } else {
                        lastF = wLast / dwLast;
                    }
                }

                // Without a previous row there is nothing to compare, so the method goes straight
                // to the main screen.
                if (first != null) {

                    double dwPrev;
                    double wPrev;

                    if (first.DesiredWeight > 0) {
                        dwPrev = first.DesiredWeight;
                    } else {
                        dwPrev = -1;
                    }

                    if (first.Weight > 0) {
                        wPrev = first.Weight;
                    } else {
                        wPrev = -1;
                    }

                    double prevF = 0;

                    // Same ratio for the previous entry. Example: previous weight 82 and desired
                    // 70 give about 1.171, so a new 80 against 70 (about 1.143) is smaller and
                    // takes the congratulation branch.
                    if (dwPrev > -1 && wPrev > -1) {
                        if (dwPrev > wPrev) {
                            prevF = dwPrev / wPrev;
                        } else {
                            prevF = wPrev / dwPrev;
                        }
                    }

                    // Equal ratios, for example the same weight and desired weight again, or both
                    // ratios 0 because a desired weight was not positive, show the
                    // unchanged-weight overlay with the remaining distance.
                    if (lastF == prevF) {
                        actionBar.hide();

                        // Calculations
                        double tillDesiredWeight = -1;

                        // Absolute gap between weight and desired weight; for finite values one of
                        // the three cases always holds, so -1 remains only for NaN.
                        if (b.Weight > b.DesiredWeight) {
                            tillDesiredWeight = b.Weight  - b.DesiredWeight;
                        } else if (b.Weight < b.DesiredWeight) {
                            tillDesiredWeight = b.DesiredWeight  - b.Weight;
                        } else if (b.Weight == b.DesiredWeight) {
                            tillDesiredWeight = 0;
                        }

                        // Rounds to two decimals before the one-decimal display, e.g. 12.345
                        // becomes 1234.5, rounds to 1235, and gives 12.35.
                        double tillDesiredWeightCalc = (double) Math.round(tillDesiredWeight * 100) / 100;
                        // Display
                        String trendMessage = String.format(getString(R.string.text_congratulations_2),
                                String.format("%.1f", tillDesiredWeightCalc), kgOrLb);

                        final LinearLayout addOverlay = (LinearLayout) findViewById(R.id.addOverlay);
                        TextView addOverlayHeadline = (TextView) findViewById(R.id.addOverlayHeadline);
                        TextView addOverlayContent = (TextView) findViewById(R.id.addOverlayContent);
                        TextView addOverlayContinue = (TextView) findViewById(R.id.addOverlayContinue);

                        addOverlay.setVisibility(View.VISIBLE);

                        addOverlayHeadline.setText(getString(R.string.text_same_weight_headline));
                        addOverlayContent.setText( Html.fromHtml(trendMessage));
                        addOverlayContinue.setText(getString(R.string.text_congratulations_continue));




                        // The overlay stays until tapped; the tap opens tab 1 of MainActivity in a
                        // fresh task.
                        addOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mainIntent = new Intent(AddActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.putExtra("currentTab", 1);
                                AddActivity.this.startActivity(mainIntent);
                            }
                        });
                        // Returning here skips the direct navigation at the end of the method, so
                        // the overlay remains visible.
                        return;
                    } else if (lastF < prevF) {

                        if (first != null) {
                            // Calculations

                            double tillDesiredWeight = -1;

                            // Gap to the new desired weight, computed the same way as in the
                            // equal-ratio branch.
                            if (b.Weight > b.DesiredWeight) {
                                tillDesiredWeight = b.Weight  - b.DesiredWeight;
                            } else if (b.Weight < b.DesiredWeight) {
                                tillDesiredWeight = b.DesiredWeight  - b.Weight;
                            } else if (b.Weight == b.DesiredWeight) {
                                tillDesiredWeight = 0;
                            }

                            // desired weight passed in the intended direction counts as reached
                            if (last.DesiredWeight < last.Weight) {
                                // Uses the previous row's direction: if it was above its desired
                                // weight, a new weight below that desired weight counts as
                                // reached, e.g. previous 72 with desired 70 and new 69 give 0. The
                                // opposite direction works the same way.
                                if (b.Weight < last.DesiredWeight) {
                                    tillDesiredWeight = 0;
                                }
                            } else if (last.DesiredWeight > last.Weight) {
                                if (b.Weight > last.DesiredWeight) {
                                    tillDesiredWeight = 0;
                                }
                            }

                            double trendWeight;

                            // Absolute change from the previous weight, e.g. 82 to 80 gives 2; the
                            // message picked below states whether it went up or down.
                            if (b.Weight > first.Weight) {
                                trendWeight = b.Weight  - first.Weight;
                            } else {
                                trendWeight = first.Weight - b.Weight;
                            }

                            // Both numbers are rounded to two decimals and then shown with one
                            // decimal.
                            double trendWeightCalc = (double) Math.round(trendWeight * 100) / 100;
                            double tillDesiredWeightCalc = (double) Math.round(tillDesiredWeight * 100) / 100;

                            // Display
                            String trendMessage;

                            if (b.Weight > first.Weight) {
                                trendMessage = String.format(getString(R.string.text_congratulations_1_increased),
                                        String.format("%.1f", trendWeightCalc), kgOrLb);
                            } else {
                                trendMessage = String.format(getString(R.string.text_congratulations_1_reduced),
                                        String.format("%.1f", trendWeightCalc), kgOrLb);
                            }

                            // Creates Overlay Message

                            String onlyMessage = "";

                            // The goal line is added only when the gap was computed; a gap of 0
                            // replaces it with the goal-reached text, which shows the new desired
                            // weight and plays the success jingle instead of the progress jingle.
                            if (tillDesiredWeight != -1) {
                                onlyMessage = "<br /><br />" + String.format(getString(R.string.text_congratulations_2),
                                        String.format("%.1f",tillDesiredWeightCalc), kgOrLb);

                                if (tillDesiredWeight == 0) {
                                    onlyMessage = "<br /><br />" + String.format(getString(R.string.text_congratulations_3),
                                            String.format("%.1f",b.DesiredWeight), kgOrLb);
                                    if(sharedSounds) {
                                        MediaPlayer.create(this, R.raw.jingle_weight_success).start();
                                    }
                                } else {
                                    if(sharedSounds) {
                                        MediaPlayer.create(this, R.raw.jingle_weightloss).start();
                                    }
                                }
                            }

                            // The soft keyboard is hidden first so it does not cover the overlay;
                            // getCurrentFocus is checked because it can be null.
                            if (this.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                            }

                            final LinearLayout addOverlay = (LinearLayout) findViewById(R.id.addOverlay);
                            TextView addOverlayHeadline = (TextView) findViewById(R.id.addOverlayHeadline);
                            TextView addOverlayContent = (TextView) findViewById(R.id.addOverlayContent);
                            TextView addOverlayContinue = (TextView) findViewById(R.id.addOverlayContinue);

                            // The action bar is hidden so the overlay fills the screen.
                            actionBar.hide();

                            addOverlay.setVisibility(View.VISIBLE);

                            addOverlayHeadline.setText(getString(R.string.text_congratulations_headline));
                            addOverlayContent.setText(Html.fromHtml(trendMessage + onlyMessage));
                            addOverlayContinue.setText(getString(R.string.text_congratulations_continue));

                            addOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent mainIntent = new Intent(AddActivity.this, MainActivity.class);
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mainIntent.putExtra("currentTab", 1);
                                    AddActivity.this.startActivity(mainIntent);
                                }
                            });
                        }
                        // Return for the same reason as in the equal-ratio branch.
                        return;
                    } else if (lastF > prevF) {

                        // A larger ratio means the weight moved away from the goal; only the
                        // remaining gap is shown, under the changed-weight headline, and no sound
                        // is played.
                        actionBar.hide();

                        double tillDesiredWeight = -1;

                        if (b.Weight > b.DesiredWeight) {
                            tillDesiredWeight = b.Weight  - b.DesiredWeight;
                        } else if (b.Weight < b.DesiredWeight) {
                            tillDesiredWeight = b.DesiredWeight  - b.Weight;
                        } else if (b.Weight == b.DesiredWeight) {
                            tillDesiredWeight = 0;
                        }

                        double tillDesiredWeightCalc = (double) Math.round(tillDesiredWeight * 100) / 100;
                        // Display
                        String trendMessage = String.format(getString(R.string.text_congratulations_2),
                                String.format("%.1f", tillDesiredWeightCalc), kgOrLb);

                        final LinearLayout addOverlay = (LinearLayout) findViewById(R.id.addOverlay);
                        TextView addOverlayHeadline = (TextView) findViewById(R.id.addOverlayHeadline);
                        TextView addOverlayContent = (TextView) findViewById(R.id.addOverlayContent);
                        TextView addOverlayContinue = (TextView) findViewById(R.id.addOverlayContinue);

                        addOverlay.setVisibility(View.VISIBLE);

                        // Headline differs from the other two branches; the content uses the same
                        // goal-distance text as the equal-ratio case.
                        addOverlayHeadline.setText(getString(R.string.text_changed_weight));
                        addOverlayContent.setText(Html.fromHtml(trendMessage));
                        addOverlayContinue.setText(getString(R.string.text_congratulations_continue));




                        addOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mainIntent = new Intent(AddActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.putExtra("currentTab", 1);
                                AddActivity.this.startActivity(mainIntent);
                            }
                        });
                        // Return for the same reason as in the other branches.
                        return;
                    }
                }
            }

            // Reached after an update, when there is no previous row, or when no ratio comparison
            // holds; the flags clear the task so Back does not come back to this form.
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("currentTab", 1);
            this.startActivity(mainIntent);
        }
    }

    /**
     * Deletes the entry being edited; buttonRemove is made visible only in edit mode, where
     * editBMI is loaded.
     */
    public void remove(View v) {

        // DBHandler
        DBHandler dbHandler = new DBHandler(getApplicationContext(), null, null, 1);

        // Precondition: editBMI must be set, or this dereference throws.
        dbHandler.deleteBMI(editBMI.ID);

        // The remaining rows decide where to go next.
        List<BMI> bmi = dbHandler.getAllRows();

        // When the last entry was removed, deleteAllEntries is also called and the user is sent to
        // StartActivity instead of the main screen.
        if (bmi.size() == 0) {
            // Table is empty
            dbHandler.deleteAllEntries();
            // open StartActivity
            Intent mainIntent = new Intent(this, StartActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(mainIntent);
        } else {
            // Otherwise the main screen opens on tab 1 in a new task.
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("currentTab", 1);
            this.startActivity(mainIntent);
        }
    }

    /**
     * Leaves without saving; database and form state are dropped.
     */
    public void cancel(View v) {
        finish();
    }

    /**
     * Date picker callback; the month arrives zero-based, as stored in mMonth, and the button text
     * is refreshed.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        updateDisplay();
    }

    /**
     * Time picker callback; hour and minute are stored for insert and the time button text is
     * refreshed.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        mHour = hourOfDay;
        mMinutes = minute;
        updateDisplayTime();
    }
}
