/*
 * Each control writes straight to storage as soon as it changes; there is no save step. Switching
 * the unit rewrites every stored reading through DBHandler and then stores the choice, and the
 * sounds box writes a flag to the shared preferences. Export copies the database out and shows its
 * path. Import asks a picker for a file, loads it in onActivityResult and restarts the app at
 * StartActivity.
 */
package de.fenbeza.aktibmi.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Settings: the unit (converting every stored reading), sounds, and export and import of the
 * database file.
 */
public class SettingsActivity extends ActionBarActivity {

    /**
     * Request code that ties the picker's result to the import branch in onActivityResult.
     */
    static final int REQUEST_IMPORT = 1;

    DBHandler dbHandler;
    TextView textExportPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // DBHandler
        dbHandler = new DBHandler(this, null, null, 1);

        // Checked before the listener is set, so showing the stored unit converts nothing.
        RadioGroup radioUnit = (RadioGroup) findViewById(R.id.radioUnit);
        radioUnit.check(Functions.useUnitKilograms(this) ? R.id.radioKg : R.id.radioLb);
        radioUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeUnit(checkedId == R.id.radioKg);
            }
        });

        final SharedPreferences sharedPref = this.getSharedPreferences("de.fenbeza.aktibmi", this.MODE_PRIVATE);
        CheckBox checkSounds = (CheckBox) findViewById(R.id.checkSounds);
        // Sounds are on when the flag has never been stored.
        checkSounds.setChecked(sharedPref.getBoolean("de.fenbeza.aktibmi.sounds", true));
        checkSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("de.fenbeza.aktibmi.sounds", isChecked);
                // commit writes synchronously, so the flag is stored before the handler returns.
                editor.commit();
            }
        });

        textExportPath = (TextView) findViewById(R.id.textExportPath);

        initActionBar();
    }

    private void initActionBar() {

        Functions.initActionBar(this, R.string.text_activity_settings);

        ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    // MainActivity is opened anew, so its tabs show the readings in the unit chosen here.
    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /*
     * Converts every stored reading once, with the height taken from the newest one. For pounds,
     * centimeterToFeet gives e.g. "5.11" for 5 ft 11 in.
     */
    private void changeUnit(boolean toKg) {
        // Index 0 is used as the newest reading; with no readings nothing is converted and only
        // the unit is saved.
        ArrayList<BMI> bmi = dbHandler.getLastRow();
        if (bmi.size() > 0) {
            BMI newest = bmi.get(0);
            if (toKg) {
                // To kilograms, the newest reading's feet and inches become a single centimetre
                // height that is passed for all entries.
                dbHandler.updateAllEntries(true, true, Functions.feetInchToCentimeter(newest.Height_ft, newest.Height_inch), 0, 0);
            } else {
                // The dot is a regex metacharacter and is escaped; the two parts become the feet
                // and inch arguments.
                String[] ftInch = Functions.centimeterToFeet(newest.Height).split("\\.");
                dbHandler.updateAllEntries(true, false, 0, Integer.parseInt(ftInch[0]), Integer.parseInt(ftInch[1]));
            }
        }
        // Saved after the conversion, so the preference follows the data that was just converted.
        Functions.saveUnitKilograms(this, toKg);
    }

    public void exportClicked(View v) {
        try {
            File file = DBHandler.exportDatabase();
            // Shows where the exported file was written; on failure the old text stays and a toast
            // appears instead.
            textExportPath.setText(file.getPath());
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.text_settings_export_failed), Toast.LENGTH_LONG).show();
        }
    }

    public void importClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, so the picker filters nothing.
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_IMPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result other than RESULT_OK and leaves everything unchanged.
        if (requestCode == REQUEST_IMPORT && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                // The copy gets its own name: a picked file from Downloads/aktiBMI (an earlier
                // export) would otherwise be emptied by copying it onto itself. getName drops the
                // folders some providers put into the last segment.
                File file = DBHandler.exportDatabase("import_" + new File(uri.getLastPathSegment()).getName(), inputStream);
                dbHandler.importDatabase(file);
                // The unit preference is taken from the imported data so the screens match the
                // loaded readings.
                Functions.saveUnitKilograms(this, dbHandler.useKG());

                // Restarting at StartActivity with a cleared task lets it route by whether the
                // imported database holds rows.
                Intent startIntent = new Intent(this, StartActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(startIntent);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.text_settings_import_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
