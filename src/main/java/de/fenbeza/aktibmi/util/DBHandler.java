/*
 * Keeps a weight-tracking app's data in one SQLite file with two tables: one for user rows
 * (gender, birthday, purchased flag) and one for dated readings of height, weight and desired
 * weight. Most methods open the database through getWritableDatabase, run raw SQL or
 * ContentValues, map cursor rows into BMI or User objects, and close the database before
 * returning, so no connection stays open between calls. Timestamps are written and parsed as
 * "yyyy-MM-dd HH:mm:ss" text, which lets SQL sort readings by time and take day, month and year
 * parts with strftime. The static DB_FILEPATH, set by the constructor, ties the import methods,
 * which overwrite the live file after closing the helper, to the export methods, which copy it to
 * the public Downloads folder.
 */
package de.fenbeza.aktibmi.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.classes.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * All SQL is built by string concatenation against the constants below, but the charting queries
 * also spell tbl_bmi_values literally, so renaming TABLE_BMI_VALUES means changing those strings
 * too.
 */
public class DBHandler extends SQLiteOpenHelper {
	private static final String TABLE_MAIN_VALUES = "tbl_main_values";
	private static final String TABLE_BMI_VALUES = "tbl_bmi_values";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PURCHASED = "purchased";
	/**
	 * Both tables carry this column; it is written and read back, but no query here selects rows
	 * by it.
	 */
	public static final String COLUMN_UserID = "uid";
	// Core Table
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_BIRTHDAY = "birthday";

	// BMI Values Table
	public static final String COLUMN_HEIGHT = "height";
	/**
	 * Feet and inches are kept as separate integer columns beside the decimal height; databases
	 * upgraded from version 11 get them filled by onUpgrade.
	 */
	public static final String COLUMN_HEIGHT_FT = "height_ft";
	public static final String COLUMN_HEIGHT_INCH = "height_inch";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_CREATED = "created";

	public static final String COLUMN_LAST_MODIFIED = "last_modified";
	public static final String COLUMN_DESIRED_WEIGHT = "desired_weight";

	private static final String DATABASE_NAME = "aktiBMI.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
	 * version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 12;

	public DBHandler(Context context, String name,
					 SQLiteDatabase.CursorFactory factory, int version) {
		// The name and version arguments are not passed on: the helper always opens DATABASE_NAME
		// at DATABASE_VERSION. DB_FILEPATH is static, so the most recently constructed DBHandler
		// also sets it for the static export method.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		DB_FILEPATH = context.getDatabasePath(DATABASE_NAME).getPath();
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		// IF NOT EXISTS lets onUpgrade call this method again on a database that already has both
		// tables without failing.
		String CREATE_BMI_VALUES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BMI_VALUES + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_UserID + " INTEGER,"
				+ COLUMN_HEIGHT + " DECIMAL(18,2),"
				+ COLUMN_HEIGHT_FT + " INTEGER,"
				+ COLUMN_HEIGHT_INCH + " INTEGER,"
				+ COLUMN_WEIGHT + " DECIMAL(18,2),"
				+ COLUMN_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ COLUMN_LAST_MODIFIED + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ COLUMN_DESIRED_WEIGHT + " INTEGER"
				+ ");";
		// The DATETIME defaults fill in CURRENT_TIMESTAMP, which SQLite writes as text in the same
		// yyyy-MM-dd HH:mm:ss shape the Java code writes and parses.
		db.execSQL(CREATE_BMI_VALUES_TABLE);

		String CREATE_MAIN_VALUES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MAIN_VALUES + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_UserID + " INTEGER,"
				+ COLUMN_GENDER + " integer,"
				+ COLUMN_PURCHASED + " integer DEFAULT 0,"
				+ COLUMN_BIRTHDAY + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				+ ");";

		db.execSQL(CREATE_MAIN_VALUES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a database at version 11 gets the feet/inch migration. From any other old version
		// the method goes straight to onCreate, which adds whichever tables are missing but adds
		// no columns to an existing table.
		if (oldVersion ==11){
			String sql = "ALTER TABLE " + TABLE_BMI_VALUES + " ADD COLUMN " + COLUMN_HEIGHT_FT + " INTEGER";
			db.execSQL(sql);
			sql = "ALTER TABLE " + TABLE_BMI_VALUES + " ADD COLUMN " + COLUMN_HEIGHT_INCH + " INTEGER";
			db.execSQL(sql);

			// Heights stored as one digit, a point and more digits are split. For 5.9 the second
			// character is '.', so CAST gives 5 for feet and the third character, '9', becomes the
			// inch value. A height such as 175 fails the '.' test and leaves both new columns
			// NULL.
			sql = "UPDATE " + TABLE_BMI_VALUES +" set " + COLUMN_HEIGHT_FT + " = CAST(" + COLUMN_HEIGHT + " as Integer), " + COLUMN_HEIGHT_INCH + " = substr(" + COLUMN_HEIGHT + ", 3, 1) WHERE substr(" + COLUMN_HEIGHT + ", 2, 1) = '.' AND CAST(" + COLUMN_HEIGHT + " as Integer) < 10";
			db.execSQL(sql);
		}
		// Called on every upgrade path, so a table missing from the old file is created with the
		// current columns.
		onCreate(db);
	}

	/**
	 * Looks only at the newest reading by created. The result is true when that reading's
	 * height_ft is greater than 9, and false for lower values, for a NULL (read as 0) or for an
	 * empty table.
	 */
	public boolean useKG(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BMI_VALUES + " order by " + COLUMN_CREATED + " desc LIMIT 1", null);

		boolean r = false;

		if (cursor != null) {
			if (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_FT)) > 9) {
					r = true;
				}
			}
		}
		cursor.close();
		db.close();

		return r;
	}

	/**
	 * This must name the same file as DATABASE_NAME under this package's databases folder, or
	 * import and export touch a different file. The constructor sets it from getDatabasePath; the
	 * given string is the phone's path, in use only until a DBHandler is made.
	 */
	private static String DB_FILEPATH = "/data/data/de.fenbeza.aktibmi/databases/aktiBMI.db";

	public boolean importDatabase(String pathToNewDB) throws IOException {

		// close() releases the helper's cached connection, so the file can be overwritten without
		// an open handle on the old contents.
		close();

		File newDB = new File(pathToNewDB);
		File oldDB = new File(DB_FILEPATH);
		boolean r = false;

		// When the source does not exist, nothing is copied and false is returned, but the helper
		// has still been closed; the next getWritableDatabase reopens the old file.
		if (newDB.exists()) {

			// The live file is replaced by the imported one, so the imported file's stored schema
			// version decides whether onCreate or onUpgrade runs on the reopen below.
			FileUtils.copyFile(new FileInputStream(newDB),
					new FileOutputStream(oldDB));
			// Access the copied database so SQLiteHelper will cache it and mark
			// it as created.
			getWritableDatabase().close();
			r = true;
		}

		return r;
	}
	public boolean importDatabaseSD(String pathToNewDB) throws IOException {
		File sd = Environment.getExternalStorageDirectory();

		close();

		// The source is resolved under external storage; the target is the live database file,
		// as in importDatabase.
		File newDB = new File(sd, pathToNewDB);
		File oldDB = new File(DB_FILEPATH);
		boolean r = false;

		// Same rule as importDatabase(String): a missing source gives false, with no copy.
		if (newDB.exists()) {

			FileUtils.copyFile(new FileInputStream(newDB),
					new FileOutputStream(oldDB));
			// Access the copied database so SQLiteHelper will cache it and mark
			// it as created.
			getWritableDatabase().close();
			r = true;
		}

		return r;
	}
	/**
	 * Unlike the path forms, this does not check that newDB exists. The input stream is opened
	 * before the output stream, so a missing file throws FileNotFoundException before the live
	 * file is truncated; otherwise the result is true.
	 */
	public boolean importDatabase(File newDB) throws IOException {

		close();
		File oldDB = new File(DB_FILEPATH);
		boolean r = false;


		FileUtils.copyFile(new FileInputStream(newDB),
				new FileOutputStream(oldDB));
		// Access the copied database so SQLiteHelper will cache it and mark
		// it as created.
		getWritableDatabase().close();
		r = true;

		return r;
	}


	/**
	 * Does not close the helper first, so the copy holds what SQLite has written to the file at
	 * that moment.
	 */
	public static File exportDatabase() throws IOException {

		File dbFile=new File(DB_FILEPATH);
		FileInputStream fis=new FileInputStream(dbFile);

		String outFileName;
		Calendar date = new GregorianCalendar();
		int year = date.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1, so the file name shows the month as usually
		// numbered.
		int month = date.get(Calendar.MONTH)+1;
		int day = date.get(Calendar.DAY_OF_MONTH);
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int minutes = date.get(Calendar.MINUTE);
		int seconds = date.get(Calendar.SECOND);

		File folder= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/aktiBMI");
		// mkdir makes only the aktiBMI folder, so the public Downloads directory must already
		// exist. Its result is not checked; a failed mkdir shows up as FileNotFoundException when
		// the output stream opens.
		if(!folder.exists()){
			folder.mkdir();
		}

		// Each field after the four-digit year is zero-padded to two digits, with Locale.US giving
		// ASCII digits. A time of 9:05:07 therefore ends the name in 090507, and the names sort in
		// time order.
		outFileName= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/aktiBMI/aktiBMI_"+ String.format(Locale.US, "%d%02d%02d%02d%02d%02d", year, month, day, hour, minutes, seconds)+".db";
		OutputStream output = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];

		int length;
		// read returns -1 at end of file, which ends the loop; each pass writes only the length
		// bytes actually read, not the whole buffer.
		while ((length = fis.read(buffer))>0){
			output.write(buffer, 0, length);
		}

		// Close the streams
		output.flush();
		output.close();
		fis.close();

		File fileOut = new File(outFileName);
		return fileOut;
	}

	/**
	 * On success both streams are closed. Errors are printed and rethrown, so a failed copy is not
	 * taken for a finished one.
	 */
	public static void copyInputStreamToFile( InputStream in, File file ) throws IOException {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any Exception, not only an IOException, is wrapped here, so the original is
			// reachable through getCause.
			throw new IOException(e);
		}
	}

	/**
	 * name is joined to the folder path as given, so it carries its own extension. An existing
	 * file of that name is overwritten, because FileOutputStream truncates it.
	 */
	public static File exportDatabase(String name, InputStream fs) throws IOException {

		String outFileName= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/aktiBMI/" + name;

		String outDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/aktiBMI/";
		File dNew = new File(outDir);
		if(!dNew.exists()){
			dNew.mkdir();
		}

		File fNew = new File(outFileName);
		if(!fNew.exists()){
			// createNewFile only makes an empty file when none exists; the copy below truncates
			// and refills the file in either case.
			fNew.createNewFile();
		}

		// copyInputStreamToFile closes fs on success, so the caller must not reuse the stream
		// afterwards.
		copyInputStreamToFile(fs, fNew);

		File fileOut = new File(outFileName);
		return fileOut;
	}

	public void updateBMI(BMI bmi_value) {
		// Same pattern as the table defaults and the readers, so the written text parses back into
		// the same Date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
		Date date = new Date();

		Calendar c = Calendar.getInstance(new Locale("en", "EN"));
		// bmi_value.Created must be set, because Calendar.setTime reads it. The row's created is
		// rewritten from it, so editing a reading can also move it in the time order every reader
		// uses.
		c.setTime(bmi_value.Created);

		ContentValues values = new ContentValues();
		values.put(COLUMN_HEIGHT, bmi_value.Height);
		values.put(COLUMN_HEIGHT_FT, bmi_value.Height_ft);
		values.put(COLUMN_HEIGHT_INCH, bmi_value.Height_inch);
		values.put(COLUMN_WEIGHT, bmi_value.Weight);
		values.put(COLUMN_DESIRED_WEIGHT, bmi_value.DesiredWeight);
		values.put(COLUMN_UserID, bmi_value.UID);
		// last_modified takes the current time, while created keeps the reading's own time.
		values.put(COLUMN_LAST_MODIFIED, dateFormat.format(date));
		values.put(COLUMN_CREATED, dateFormat.format(c.getTime()));

		SQLiteDatabase db = this.getWritableDatabase();

		// The ID is put straight into the WHERE text; an ID with no matching row updates nothing.
		db.update(TABLE_BMI_VALUES, values, COLUMN_ID + "=" + bmi_value.ID, null);
		db.close();
	}

	public void updateUser(User user_value) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
		// A new Date starts at the current moment, and only day, month and year are then copied
		// from Birthday. The stored birthday therefore carries the time of day at which this
		// method ran.
		Date date = new Date();
		//noinspection deprecation
		date.setDate(user_value.Birthday.getDate());
		//noinspection deprecation
		date.setMonth(user_value.Birthday.getMonth());
		//noinspection deprecation
		date.setYear(user_value.Birthday.getYear());

		ContentValues values = new ContentValues();
		values.put(COLUMN_GENDER, user_value.Gender);
		values.put(COLUMN_BIRTHDAY, dateFormat.format(date));

		SQLiteDatabase db = this.getWritableDatabase();

		// An empty where clause makes SQLiteDatabase.update change every row of the user table,
		// not one chosen user.
		db.update(TABLE_MAIN_VALUES, values, "", null);
		db.close();
	}

	public void userPurchased() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PURCHASED, 1);

		SQLiteDatabase db = this.getWritableDatabase();

		// As in updateUser, the empty where clause sets purchased to 1 on all user rows.
		db.update(TABLE_MAIN_VALUES, values, "", null);
		db.close();
	}
	public void deleteBMI(int _id) {
		SQLiteDatabase db = this.getWritableDatabase();

		// _id is an int, so only digits reach the SQL text; an id with no row deletes nothing.
		db.execSQL("delete from " + TABLE_BMI_VALUES + " where " + COLUMN_ID + "=" + _id);
		db.close();
	}

	public void deleteAllEntries() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Both tables are emptied, not dropped. AUTOINCREMENT keeps its counter in
		// sqlite_sequence, so new ids continue after the deleted ones.
		db.execSQL("delete from " + TABLE_BMI_VALUES);
		db.execSQL("delete from " + TABLE_MAIN_VALUES);
		db.close();
	}

	public void addBMI(BMI bmi_value) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));

		Calendar c = Calendar.getInstance(new Locale("en", "EN"));
		c.setTime(bmi_value.Created);

		ContentValues values = new ContentValues();
		values.put(COLUMN_HEIGHT, bmi_value.Height);
		values.put(COLUMN_HEIGHT_FT, bmi_value.Height_ft);
		values.put(COLUMN_HEIGHT_INCH, bmi_value.Height_inch);
		values.put(COLUMN_WEIGHT, bmi_value.Weight);
		values.put(COLUMN_DESIRED_WEIGHT, bmi_value.DesiredWeight);
		values.put(COLUMN_UserID, bmi_value.UID);
		// Both timestamps come from Created, so a new reading's last_modified equals its created
		// until updateBMI rewrites it; the column defaults are not used by this insert.
		values.put(COLUMN_CREATED, dateFormat.format(c.getTime()));
		values.put(COLUMN_LAST_MODIFIED, dateFormat.format(c.getTime()));

		SQLiteDatabase db = this.getWritableDatabase();

		db.insert(TABLE_BMI_VALUES, null, values);
		db.close();
	}
	/**
	 * Unlike updateUser, this keeps the Birthday's own time of day when formatting it.
	 */
	public void addMain(User user_value) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));

		Calendar c = Calendar.getInstance(new Locale("en", "EN"));
		c.setTime(user_value.Birthday);

		ContentValues values = new ContentValues();
		values.put(COLUMN_BIRTHDAY, dateFormat.format(c.getTime()));
		values.put(COLUMN_GENDER, user_value.Gender);
		values.put(COLUMN_UserID, user_value.UID);
		values.put(COLUMN_PURCHASED, user_value.Purchased);

		SQLiteDatabase db = this.getWritableDatabase();

		db.insert(TABLE_MAIN_VALUES, null, values);
		db.close();
	}

	public User getUser(){
		SQLiteDatabase db = this.getWritableDatabase();
		// There is no ORDER BY and no WHERE. The loop below overwrites u for each row, so the
		// result is the last row in the order SQLite returns, or null when the table is empty.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN_VALUES, null);

		User u = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					int uid = cursor.getInt(cursor.getColumnIndex(COLUMN_UserID));
					int gender = cursor.getInt(cursor.getColumnIndex(COLUMN_GENDER));
					int purchased = cursor.getInt(cursor.getColumnIndex(COLUMN_PURCHASED));
					String birthday = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY));

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
					Date convertedBirthday = new Date();

					// A birthday that does not parse leaves convertedBirthday at the time of this
					// call instead of failing.
					try {
						convertedBirthday = dateFormat.parse(birthday);
					} catch (ParseException ignored) {
					}

					u = new User();
					u.UID = uid;
					u.Gender = gender;
					u.Birthday = convertedBirthday;
					u.Purchased = purchased;

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return u;
	}

	public ArrayList<BMI> getAllRows(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Text timestamps in yyyy-MM-dd HH:mm:ss order sort the same way as the times they hold,
		// so this lists readings newest first.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BMI_VALUES + " order by " + COLUMN_CREATED + " desc", null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					int uid = cursor.getInt(cursor.getColumnIndex(COLUMN_UserID));
					int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					double height = cursor.getDouble(cursor.getColumnIndex(COLUMN_HEIGHT));
					int height_ft = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_FT));
					int height_inch = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_INCH));
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));
					double desiredWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_DESIRED_WEIGHT));
					String created = cursor.getString(cursor.getColumnIndex(COLUMN_CREATED));
					String lastModified = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED));

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
					Date convertedCreated = new Date();
					Date convertedLastModified = new Date();

					// Both parses share one try. If created fails, last_modified is not parsed and
					// both stay at the current time; if only last_modified fails, created keeps
					// its parsed value.
					try {
						convertedCreated = dateFormat.parse(created);
						convertedLastModified = dateFormat.parse(lastModified);
					} catch (ParseException ignored) {
					}

					BMI b = new BMI();

					b.UID = uid;
					b.Created = convertedCreated;
					b.DesiredWeight = desiredWeight;
					b.Height = height;
					b.Height_ft = height_ft;
					b.Height_inch = height_inch;
					b.Weight = weight;
					b.LastModified = convertedLastModified;
					b.ID = id;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}
	public ArrayList<BMI> getLastRow(){
		SQLiteDatabase db = this.getWritableDatabase();
		// The list holds at most one reading, the newest by created, and is empty when the table
		// has none; for equal created values, SQLite chooses which row comes back.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BMI_VALUES + " order by " + COLUMN_CREATED + " desc LIMIT 1", null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					int uid = cursor.getInt(cursor.getColumnIndex(COLUMN_UserID));
					int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));

					double height = cursor.getDouble(cursor.getColumnIndex(COLUMN_HEIGHT));
					int height_ft = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_FT));
					int height_inch = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_INCH));
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));
					double desiredWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_DESIRED_WEIGHT));
					String created = cursor.getString(cursor.getColumnIndex(COLUMN_CREATED));
					String lastModified = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED));

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
					Date convertedCreated = new Date();
					Date convertedLastModified = new Date();

					try {
						convertedCreated = dateFormat.parse(created);
						convertedLastModified = dateFormat.parse(lastModified);
					} catch (ParseException ignored) {
					}

					BMI b = new BMI();

					b.UID = uid;
					b.Created = convertedCreated;
					b.DesiredWeight = desiredWeight;
					b.Height = height;
					b.Weight = weight;
					b.Height_ft = height_ft;
					b.Height_inch = height_inch;
					b.LastModified = convertedLastModified;
					b.ID = id;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}
	public ArrayList<BMI> getFirstRow(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Sorting is ascending here, so this returns the oldest reading instead of the newest.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BMI_VALUES + " order by " + COLUMN_CREATED + " LIMIT 1", null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					int uid = cursor.getInt(cursor.getColumnIndex(COLUMN_UserID));
					int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					double height = cursor.getDouble(cursor.getColumnIndex(COLUMN_HEIGHT));
					int height_ft = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_FT));
					int height_inch = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_INCH));
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));
					double desiredWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_DESIRED_WEIGHT));
					String created = cursor.getString(cursor.getColumnIndex(COLUMN_CREATED));
					String lastModified = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED));

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
					Date convertedCreated = new Date();
					Date convertedLastModified = new Date();

					try {
						convertedCreated = dateFormat.parse(created);
						convertedLastModified = dateFormat.parse(lastModified);
					} catch (ParseException ignored) {
					}

					BMI b = new BMI();

					b.UID = uid;
					b.Created = convertedCreated;
					b.DesiredWeight = desiredWeight;
					b.Height = height;
					b.Weight = weight;
					b.Height_ft = height_ft;
					b.Height_inch = height_inch;
					b.LastModified = convertedLastModified;
					b.ID = id;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}

	public ArrayList<BMI> getRowsForCharting_Year(int _year){
		SQLiteDatabase db = this.getWritableDatabase();
		// The inner query groups readings by month and year. Its b.id and b.weight are bare
		// columns, so SQLite takes them from one row of each group that it chooses itself. Joining
		// back on id and filtering to _year yields at most one weight per month of that year, with
		// the newest month first.
		String sql = "SELECT strftime('%m', a.created) as month, tmp.weight as weight \n" +
				"FROM tbl_bmi_values a \n\n" +

				"INNER JOIN (SELECT b.id, b.created as created, b.weight FROM " + TABLE_BMI_VALUES + " b \n" +
				"group by strftime('%m', b.created), strftime('%Y', b.created)\n" +
				"order by b.created) as tmp ON a.id = tmp.id\n\n" +

				"WHERE strftime('%Y', a.created) = '" + _year + "' \n" +
				"order by a.created desc";


		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					String month2 = cursor.getString(cursor.getColumnIndex("month"));

					// strftime gives two digits, so '03' parses to 3.
					int month = Integer.parseInt(month2);
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));

					BMI b = new BMI();

					b.Weight = weight;
					b.Month = month;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}
	public ArrayList<BMI> getRowsForCharting_Year_Prev(int _year){
		SQLiteDatabase db = this.getWritableDatabase();
		// Compares created text with the first day of _year, so readings in that year or later are
		// excluded; LIMIT 1 keeps only the latest earlier reading.
		String sql = "SELECT strftime('%d', a.created) as day, strftime('%m', a.created) as month, a.weight as weight FROM " + TABLE_BMI_VALUES + " a WHERE a.created < '" + _year + "-01-01' order by created desc LIMIT 1";


		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					String month2 = cursor.getString(cursor.getColumnIndex("month"));

					int month = Integer.parseInt(month2);
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));

					BMI b = new BMI();

					b.Weight = weight;
					b.Month = month;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}

	public ArrayList<BMI> getRowsForCharting_YearFlexible(int _year, int _month, int _day){
		SQLiteDatabase db = this.getWritableDatabase();
		// Uses the same per-month pick as getRowsForCharting_Year, but spans all years up to the
		// given day. date() cuts created to yyyy-MM-dd, so readings later on that day still count.
		String sql = "SELECT strftime('%m', a.created) as month, strftime('%Y', a.created) as year, tmp.weight as weight \n" +
				"FROM tbl_bmi_values a \n\n" +

				"INNER JOIN (SELECT b.id, b.created as created, b.weight FROM " + TABLE_BMI_VALUES + " b \n" +
				"group by strftime('%m', b.created), strftime('%Y', b.created)\n" +
				"order by b.created) as tmp ON a.id = tmp.id\n\n" +

				"WHERE date(a.created) <= '" + _year + "-" + Functions.Right("00" + _month, 2) + "-" + Functions.Right("00" + _day, 2) + "'" +
				"order by a.created desc";


		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			// moveToNext from the cursor's start position visits each row once, the same as the
			// moveToFirst loops elsewhere.
			while (cursor.moveToNext()) {

					String month2 = cursor.getString(cursor.getColumnIndex("month"));
					String year2 = cursor.getString(cursor.getColumnIndex("year"));

					int month = Integer.parseInt(month2);
					int year = Integer.parseInt(year2);
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));

					BMI b = new BMI();

					b.Weight = weight;
					b.Month = month;
					b.Year = year;
					list.add(b);

			}
		}
		cursor.close();
		db.close();

		return list;
	}

	public ArrayList<BMI> getRowsForCharting_MonthFlexible(Date currentDate, int lastXDays){
		SQLiteDatabase db = this.getWritableDatabase();
		// Groups by day, month and year, so each calendar day with readings yields one row, whose
		// weight comes from a row SQLite chooses. LIMIT then keeps the lastXDays newest such days;
		// in SQLite a negative LIMIT means no limit, and zero returns no rows.
		String sql = "SELECT strftime('%d', a.created) as day, strftime('%m', a.created) as month, strftime('%Y', a.created) as year, a.weight as weight FROM tbl_bmi_values a\n\n" +

				"INNER JOIN (SELECT b.id, b.created as created, b.weight FROM tbl_bmi_values b \n" +
				"group by strftime('%m', b.created), strftime('%Y', b.created), strftime('%d', b.created) \n" +
				"order by b.created) as tmp ON a.id = tmp.id\n\n\n\n" +

				"order by a.created desc LIMIT " + lastXDays;


		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					String day2 = cursor.getString(cursor.getColumnIndex("day"));
					String month2 = cursor.getString(cursor.getColumnIndex("month"));
					String year2 = cursor.getString(cursor.getColumnIndex("year"));

					int day = Integer.parseInt(day2);
					int month = Integer.parseInt(month2);
					int year = Integer.parseInt(year2);

					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));

					BMI b = new BMI();

					b.Weight = weight;
					b.Month = month;
					b.Day = day;
					b.Year = year;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}


	public ArrayList<BMI> getRowsForCharting_Month_Prev(int _year, int _month, int _day){
		SQLiteDatabase db = this.getWritableDatabase();
		// This is the newest reading strictly before the given day: the date-only string sorts
		// before every time of that day.
		String sql = "SELECT strftime('%d', a.created) as day, strftime('%m', a.created) as month, a.weight as weight FROM tbl_bmi_values a WHERE a.created < '" + _year + "-" + Functions.Right("00" + _month, 2) + "-" + Functions.Right("00" + _day, 2) + "' order by created desc LIMIT 1";


		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<BMI> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					String month2 = cursor.getString(cursor.getColumnIndex("month"));
					String day2 = cursor.getString(cursor.getColumnIndex("day"));

					int day = Integer.parseInt(day2);
					int month = Integer.parseInt(month2);
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));

					// Only Day, Month and Weight are set; the year of that earlier reading is not
					// carried into the BMI.
					BMI b = new BMI();

					b.Weight = weight;
					b.Month = month;
					b.Day = day;
					list.add(b);

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return list;
	}


	public BMI getBMI(int _id){
		SQLiteDatabase db = this.getWritableDatabase();
		// ID matches the id column because SQLite column names ignore case. Since id is the
		// primary key, at most one row matches, and null is returned when none does.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BMI_VALUES + " WHERE ID=" + _id + " order by " + COLUMN_CREATED + " desc", null);

		BMI b = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					int uid = cursor.getInt(cursor.getColumnIndex(COLUMN_UserID));
					int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					double height = cursor.getDouble(cursor.getColumnIndex(COLUMN_HEIGHT));
					int height_ft = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_FT));
					int height_inch = cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT_INCH));
					double weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_WEIGHT));
					double desiredWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_DESIRED_WEIGHT));
					String created = cursor.getString(cursor.getColumnIndex(COLUMN_CREATED));
					String lastModified = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFIED));

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "EN"));
					Date convertedCreated = new Date();
					Date convertedLastModified = new Date();

					try {
						convertedCreated = dateFormat.parse(created);
						convertedLastModified = dateFormat.parse(lastModified);
					} catch (ParseException ignored) {
					}

					b = new BMI();

					b.UID = uid;
					b.Created = convertedCreated;
					b.DesiredWeight = desiredWeight;
					b.Height = height;
					b.Weight = weight;
					b.Height_ft = height_ft;
					b.Height_inch = height_inch;
					b.LastModified = convertedLastModified;
					b.ID = id;

					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		db.close();

		return b;
	}

	/**
	 * Nothing happens unless chooseUnit is true. When it is, every stored reading is rewritten,
	 * old and new alike.
	 */
	public void updateAllEntries(boolean chooseUnit, boolean unitKG, double height, int height_ft, int height_inch){
		if(chooseUnit){

			String strSQL;
			if (unitKG){
				// Switching to kilograms multiplies each weight and desired weight by 0.453592 and
				// rounds to one place, so 150 becomes 68.0. Every row's height becomes the given
				// height, and the feet and inch columns are left as they are.
				strSQL = "UPDATE " + TABLE_BMI_VALUES + " SET " + COLUMN_WEIGHT + " = round(" + COLUMN_WEIGHT + " * 0.453592, 1), " + COLUMN_DESIRED_WEIGHT + " = round(" + COLUMN_DESIRED_WEIGHT + " * 0.453592, 1), " + COLUMN_HEIGHT + " =  " + height;

				SQLiteDatabase db = this.getWritableDatabase();
				db.execSQL(strSQL);
				db.close();
			}else{
				// Switching back multiplies by 2.2046, so 70 becomes round(154.322, 1) = 154.3.
				// Height is zeroed, and every row takes the given feet and inches.
				strSQL = "UPDATE " + TABLE_BMI_VALUES + " SET " + COLUMN_WEIGHT + " = round(" + COLUMN_WEIGHT + " * 2.2046, 1), " + COLUMN_DESIRED_WEIGHT + " = round(" + COLUMN_DESIRED_WEIGHT + " * 2.2046, 1), " + COLUMN_HEIGHT + " = 0, " + COLUMN_HEIGHT_FT + "=" +height_ft+ ", " + COLUMN_HEIGHT_INCH + "=" +height_inch;

				SQLiteDatabase db = this.getWritableDatabase();
				db.execSQL(strSQL);
				db.close();
			}

		}
	}
}
