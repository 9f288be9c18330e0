/*
 * Stores a device-local SQLite copy of the user's saved items (channels, radios, learn and quran
 * entries, movie and series favorites) and of watch records (vod, serie episodes, learn_watch).
 * Each insert method copies one model object's getters into a ContentValues row and closes the
 * database afterwards. Each get method runs a query and hands the cursor to a matching read
 * method. That read method rebuilds model objects by column position and closes the cursor. The
 * column order chosen in each query, or in the CREATE statement when the query uses SELECT *, must
 * match the indices its read method uses.
 */
package com.zenlafen.iptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenlafen.iptv.objects.Channel;
import com.zenlafen.iptv.objects.LearnQuran;
import com.zenlafen.iptv.objects.Movie;
import com.zenlafen.iptv.objects.Radio;
import com.zenlafen.iptv.objects.Serie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The data lives in the file "lynx3.db" at schema version 1. The system calls onUpgrade
        // only when this number is raised above the version already stored on the device.
        super(context, "lynx3.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is declared TEXT, so the numeric-looking values such as view_order are kept
        // as strings. getChannels names its columns explicitly, so this declaration order does not
        // affect reads from this table.
        String CREATE_CHANNEL_TABLE = "CREATE TABLE IF NOT EXISTS  channel (" +
                "id TEXT PRIMERY KEY , " +
                "stream_name TEXT , " +
                "catid TEXT , " +
                "logo TEXT , " +
                "view_order TEXT , " +
                "stream_url TEXT , " +
                "stream_epg TEXT " +
                ");";
        db.execSQL(CREATE_CHANNEL_TABLE);

        String CREATE_LEARN_TABLE = "CREATE TABLE IF NOT EXISTS  learn (" +
                "id TEXT PRIMERY KEY , " +
                "title TEXT , " +
                "catid TEXT , " +
                "icon TEXT , " +
                "view_order TEXT , " +
                "stream_url TEXT " +
                ");";
        db.execSQL(CREATE_LEARN_TABLE);

        String CREATE_QURAN_TABLE = "CREATE TABLE IF NOT EXISTS  quran (" +
                "id TEXT PRIMERY KEY , " +
                "title TEXT , " +
                "catid TEXT , " +
                "icon TEXT , " +
                "view_order TEXT , " +
                "stream_url TEXT " +
                ");";
        db.execSQL(CREATE_QURAN_TABLE);

        String CREATE_RADIO_TABLE = "CREATE TABLE IF NOT EXISTS  radio (" +
                "id TEXT PRIMERY KEY , " +
                "radio_name TEXT , " +
                "radio_cat_id TEXT , " +
                "radio_logo TEXT , " +
                "radio_order TEXT , " +
                "radio_stream_url TEXT " +
                ");";
        db.execSQL(CREATE_RADIO_TABLE);

        // Holds one row per insertVod call: the movie id and the date it was recorded, written
        // into vod_name.
        String CREATE_VOD_TABLE = "CREATE TABLE IF NOT EXISTS  vod (" +
                "id_vod TEXT PRIMERY KEY , " +
                "vod_name TEXT " +
                ");";
        db.execSQL(CREATE_VOD_TABLE);

        String CREATE_VODFAV_TABLE = "CREATE TABLE IF NOT EXISTS  vodfav (" +
                "id TEXT PRIMERY KEY , " +
                "title TEXT , " +
                "stream_display_name TEXT , " +
                "catid TEXT , " +
                "stream_icon TEXT , " +
                "icon TEXT , " +
                "view_order TEXT , " +
                "stream_url TEXT " +
                ");";
        db.execSQL(CREATE_VODFAV_TABLE);

        // The integer id is generated by SQLite. Because of that, the same id_serie can appear in
        // many rows, one per stored episode. getSerieEpisodes reads column index 3, which is
        // episode in this order.
        String CREATE_SERIE_TABLE = "CREATE TABLE IF NOT EXISTS  serie (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "id_serie TEXT , " +
                "serie_name TEXT , " +
                "episode TEXT " +
                ");";
        db.execSQL(CREATE_SERIE_TABLE);

        // getSerieFavorites reads this table with SELECT *, so readSeries takes its indices 0 to
        // 10 from the order declared here. Reordering these columns would put values into the
        // wrong Serie fields.
        String CREATE_SERIEFAV_TABLE = "CREATE TABLE IF NOT EXISTS  seriefav (" +
                "id TEXT PRIMERY KEY , " +
                "title TEXT , " +
                "icon TEXT , " +
                "catid TEXT , " +
                "icon_big TEXT , " +
                "genre TEXT , " +
                "plot TEXT , " +
                "cast TEXT , " +
                "rating TEXT , " +
                "director TEXT , " +
                "release_date TEXT " +
                ");";
        db.execSQL(CREATE_SERIEFAV_TABLE);

        // Has the same two-column shape as vod: a learn id plus the date string written by
        // insertLearnWatch.
        String CREATE_LEARNWATCH_TABLE = "CREATE TABLE IF NOT EXISTS  learn_watch (" +
                "id_learn TEXT PRIMERY KEY , " +
                "learn_name TEXT " +
                ");";
        db.execSQL(CREATE_LEARNWATCH_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all nine tables and recreates them empty. Every saved favorite and
        // watch record is lost.
        db.execSQL("DROP TABLE channel;");
        db.execSQL("DROP TABLE learn;");
        db.execSQL("DROP TABLE quran;");
        db.execSQL("DROP TABLE serie;");
        db.execSQL("DROP TABLE seriefav;");
        db.execSQL("DROP TABLE vod;");
        db.execSQL("DROP TABLE vodfav;");
        db.execSQL("DROP TABLE radio;");
        db.execSQL("DROP TABLE learn_watch;");
        onCreate(db);
    }

    /**
     * Records a movie id together with today's date, which goes into the vod_name column.
     * getVodIds later returns only the ids.
     */
    public void insertVod(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_vod", id);

        // The date is formatted as two-digit month, two-digit day and four-digit year, separated
        // by slashes. It uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String currentDateTime = sdf.format(Calendar.getInstance().getTime()); // Find today's date

        values.put("vod_name", currentDateTime);

        // db.insert reports a failed write by returning -1 instead of throwing an exception.
        db.insert("vod", null, values);
        // Each write closes the database. The next call reopens it through getWritableDatabase.
        db.close();
    }

    /**
     * Copies the six LearnQuran fields into the learn table. No check for an existing row with the
     * same id is made here.
     */
    public void insertLearn(LearnQuran item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("catid", item.getCatid());
        values.put("icon", item.getIcon());
        values.put("view_order", item.getView_order());
        values.put("stream_url", item.getStream_url());

        db.insert("learn", null, values);
        db.close();
    }

    /**
     * Works the same way as insertVod, but writes to learn_watch. The date string is stored in
     * learn_name.
     */
    public void insertLearnWatch(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_learn", id);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String currentDateTime = sdf.format(Calendar.getInstance().getTime()); // Find today's date

        values.put("learn_name", currentDateTime);

        db.insert("learn_watch", null, values);
        db.close();
    }

    /**
     * Uses the same six columns as insertLearn but writes to the quran table. Both tables are read
     * back through readQurans.
     */
    public void insertQuran(LearnQuran item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("catid", item.getCatid());
        values.put("icon", item.getIcon());
        values.put("view_order", item.getView_order());
        values.put("stream_url", item.getStream_url());

        db.insert("quran", null, values);
        db.close();
    }

    /**
     * Writes all eight Movie fields into vodfav. getMovieFavorites later reads them back in the
     * same column order that readMovies expects.
     */
    public void insertMovieFavorite(Movie item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("stream_display_name", item.getStream_display_name());
        values.put("catid", item.getCatid());
        values.put("stream_icon", item.getStream_icon());
        values.put("icon", item.getIcon());
        values.put("view_order", item.getView_order());
        values.put("stream_url", item.getStream_url());

        db.insert("vodfav", null, values);
        db.close();
    }

    /**
     * Each call adds a new row, even for an id and episode already stored. The row gets the watch
     * date and the episode, and SQLite fills in the integer id.
     */
    public void insertSerie(String id, String episode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id_serie", id);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String currentDateTime = sdf.format(Calendar.getInstance().getTime()); // Find today's date
        values.put("serie_name", currentDateTime);
        values.put("episode", episode);
        db.insert("serie", null, values);
        db.close();
    }

    /**
     * Writes eleven Serie fields into seriefav. readSeries reads them back by position in the
     * table's declared order.
     */
    public void insertSerieFavorite(Serie item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("icon", item.getIcon());
        values.put("catid", item.getCatid());
        values.put("icon_big", item.getIcon_big());
        values.put("genre", item.getGenre());
        values.put("plot", item.getPlot());
        values.put("cast", item.getCast());
        values.put("rating", item.getRating());
        values.put("director", item.getDirector());
        values.put("release_date", item.getReleaseDate());
        db.insert("seriefav", null, values);
        db.close();
    }

    /**
     * Radio getters map to the radio-prefixed columns: getCatid goes to radio_cat_id, getLogo to
     * radio_logo, and getView_order to radio_order.
     */
    public void insertRadio(Radio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", radio.getId());
        values.put("radio_name", radio.getRadio_name());
        values.put("radio_cat_id", radio.getCatid());
        values.put("radio_logo", radio.getLogo());
        values.put("radio_order", radio.getView_order());
        values.put("radio_stream_url", radio.getStream_url());

        db.insert("radio", null, values);
        db.close();
    }

    /**
     * ContentValues is keyed by column name, so the order of the put calls does not matter.
     * readChannels depends only on the projection order in getChannels.
     */
    public void insertChannel(Channel channel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", channel.getId());
        values.put("stream_name", channel.getStream_name());
        values.put("catid", channel.getCatid());
        values.put("logo", channel.getLogo());
        values.put("view_order", channel.getView_order());
        values.put("stream_epg", channel.getStream_epg());
        values.put("stream_url", channel.getStream_url());

        db.insert("channel", null, values);
        db.close();
    }

    /**
     * Deletes every vodfav row whose id text equals the movie's id. The number of removed rows is
     * not returned.
     */
    public void deleteMovieFavorite(Movie item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("vodfav", "id = ?", new String[]{String.valueOf(item.getId())});
        db.close();
    }

    /**
     * Deletes from seriefav by id, the same way deleteMovieFavorite does for vodfav.
     */
    public void deleteSerieFavorite(Serie item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("seriefav", "id = ?", new String[]{String.valueOf(item.getId())});

        db.close();
    }

    public void deleteRadio(Radio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("radio", "id = ?", new String[]{String.valueOf(radio.getId())});
        db.close();
    }

    public void deleteChannel(Channel item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("channel", "id = ?", new String[]{String.valueOf(item.getId())});
        db.close();
    }

    public void deleteLearn(LearnQuran item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("learn", "id = ?", new String[]{String.valueOf(item.getId())});
        db.close();
    }

    public void deleteQuran(LearnQuran item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("quran", "id = ?", new String[]{String.valueOf(item.getId())});
        db.close();
    }

    /**
     * The projection order fixes the indices readChannels reads. For example, index 5 is
     * stream_url and index 6 is stream_epg.
     */
    public ArrayList<Channel> getChannels() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("channel", new String[]{"id", "stream_name", "catid", "logo", "view_order", "stream_url", "stream_epg"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            return readChannels(cursor);
        } else
            return new ArrayList<Channel>();
    }

    /**
     * Returns the episode value of every serie row with this id_serie. With SELECT *, the columns
     * are id, id_serie, serie_name, episode, so index 3 is the episode. For example, rows for id
     * "12" with episodes "1" and "4" give ["1", "4"]. The query has no ORDER BY, so the list order
     * is whatever SQLite returns.
     */
    public ArrayList<String> getSerieEpisodes(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM serie WHERE id_serie = ?", new String[]{String.valueOf(id)});
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            // An empty cursor must return early. The do-while reads the first row without
            // checking, and moveToFirst on an empty cursor leaves no row to read.
            if (cursor.getCount() == 0) {
                cursor.close();
                return new ArrayList<>();
            }
            ArrayList<String> mList = new ArrayList<>();
            cursor.moveToFirst();
            do {
                mList.add(cursor.getString(3));
            } while (cursor.moveToNext());
            cursor.close();
            return mList;

        } else
            return new ArrayList<>();
    }

    /**
     * The projection puts the six radio columns at indices 0 to 5 in the order readRadios assigns
     * them.
     */
    public ArrayList<Radio> getRadios() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("radio", new String[]{"id", "radio_name", "radio_cat_id", "radio_logo", "radio_order", "radio_stream_url"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            return readRadios(cursor);
        } else
            return new ArrayList<Radio>();
    }

    /**
     * The projected columns are in vodfav's order, so readMovies' indices 0 to 7 line up with
     * them.
     */
    public ArrayList<Movie> getMovieFavorites() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("vodfav", new String[]{"id", "title", "stream_display_name", "catid", "stream_icon", "icon", "view_order", "stream_url"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            return readMovies(cursor);
        } else
            return new ArrayList<Movie>();
    }

    /**
     * Uses SELECT * instead of a projection, so readSeries depends on the column order declared in
     * onCreate.
     */
    public ArrayList<Serie> getSerieFavorites() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM seriefav", null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            return readSeries(cursor);
        } else
            return new ArrayList<>();
    }

    /**
     * learn and quran have identical columns, so both lists are built by readQurans.
     */
    public ArrayList<LearnQuran> getLearns() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("learn", new String[]{"id", "title", "catid", "icon", "view_order", "stream_url"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            return readQurans(cursor);
        } else
            return new ArrayList<LearnQuran>();
    }

    public ArrayList<LearnQuran> getQurans() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("quran", new String[]{"id", "title", "catid", "icon", "view_order", "stream_url"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            return readQurans(cursor);
        } else
            return new ArrayList<LearnQuran>();
    }

    /**
     * Returns only the id_vod values at column 0. The stored date is fetched but not returned. An
     * id inserted twice appears twice in the list.
     */
    public ArrayList<String> getVodIds() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("vod", new String[]{"id_vod", "vod_name"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return new ArrayList<>();
            }
            ArrayList<String> mList = new ArrayList<>();
            cursor.moveToFirst();
            do {
                mList.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
            return mList;

        } else
            return new ArrayList<>();
    }

    /**
     * Returns one id per serie row. A series with three stored episodes appears three times.
     */
    public ArrayList<String> getSerieIds() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("serie", new String[]{"id_serie", "serie_name"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return new ArrayList<>();
            }
            ArrayList<String> mList = new ArrayList<>();
            cursor.moveToFirst();
            do {
                mList.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
            return mList;

        } else
            return new ArrayList<>();
    }

    /**
     * Returns the id_learn values from learn_watch, the same way getVodIds does for vod.
     */
    public ArrayList<String> getLearnWatchIds() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("learn_watch", new String[]{"id_learn", "learn_name"}, null, null, null, null, null);
        Log.e("LENGTH FAV", "    " + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return new ArrayList<>();
            }
            ArrayList<String> mList = new ArrayList<>();
            cursor.moveToFirst();
            do {
                mList.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
            return mList;

        } else
            return new ArrayList<>();
    }

    /**
     * The cursor must have id, stream_name, catid, logo, view_order, stream_url and stream_epg at
     * indices 0 to 6. The cursor is closed after the read.
     */
    public ArrayList<Channel> readChannels(Cursor cursor) {
        // Closing here keeps the rule that the cursor is always closed when this method returns.
        // The early return also stops the do-while from reading a row that does not exist.
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<Channel>();
        }
        ArrayList<Channel> mList = new ArrayList<Channel>();
        cursor.moveToFirst();
        // A do-while is used because moveToFirst has already placed the cursor on the first row.
        // Each pass reads the current row before moving on.
        do {
            Channel mChannel = new Channel();
            mChannel.setId(cursor.getString(0));
            mChannel.setStream_name(cursor.getString(1));
            mChannel.setCatid(cursor.getString(2));
            mChannel.setLogo(cursor.getString(3));
            mChannel.setView_order(cursor.getString(4));
            mChannel.setStream_url(cursor.getString(5));
            mChannel.setStream_epg(cursor.getString(6));

            mList.add(mChannel);
        } while (cursor.moveToNext());
        // After this call the cursor is closed. Callers must not read from it again.
        cursor.close();
        return mList;
    }

    /**
     * Expects id, title, catid, icon, view_order and stream_url at indices 0 to 5. Both getLearns
     * and getQurans provide them in that order.
     */
    public ArrayList<LearnQuran> readQurans(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<LearnQuran>();
        }
        ArrayList<LearnQuran> mList = new ArrayList<LearnQuran>();
        cursor.moveToFirst();
        do {
            LearnQuran learnQuran = new LearnQuran();
            learnQuran.setId(cursor.getString(0));
            learnQuran.setTitle(cursor.getString(1));
            learnQuran.setCatid(cursor.getString(2));
            learnQuran.setIcon(cursor.getString(3));
            learnQuran.setView_order(cursor.getString(4));
            learnQuran.setStream_url(cursor.getString(5));

            mList.add(learnQuran);
        } while (cursor.moveToNext());
        cursor.close();
        return mList;
    }

    /**
     * Expects id, name, category id, logo, order and stream url at indices 0 to 5, matching the
     * projection in getRadios. The cursor is closed on every path.
     */
    public ArrayList<Radio> readRadios(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<Radio>();
        }
        ArrayList<Radio> mList = new ArrayList<Radio>();
        cursor.moveToFirst();
        do {
            Radio mRadio = new Radio();
            mRadio.setId(cursor.getString(0));
            mRadio.setRadio_name(cursor.getString(1));
            mRadio.setCatid(cursor.getString(2));
            mRadio.setLogo(cursor.getString(3));
            mRadio.setView_order(cursor.getString(4));
            mRadio.setStream_url(cursor.getString(5));

            mList.add(mRadio);
        } while (cursor.moveToNext());
        cursor.close();
        return mList;
    }

    /**
     * Expects the eight vodfav columns at indices 0 to 7 in declaration order. For example, index
     * 4 is stream_icon and index 5 is icon.
     */
    public ArrayList<Movie> readMovies(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<Movie>();
        }
        ArrayList<Movie> mList = new ArrayList<Movie>();
        cursor.moveToFirst();
        do {
            Movie mMovie = new Movie();
            mMovie.setId(cursor.getString(0));
            mMovie.setTitle(cursor.getString(1));
            mMovie.setStream_display_name(cursor.getString(2));
            mMovie.setCatid(cursor.getString(3));
            mMovie.setStream_icon(cursor.getString(4));
            mMovie.setIcon(cursor.getString(5));
            mMovie.setView_order(cursor.getString(6));
            mMovie.setStream_url(cursor.getString(7));
            mList.add(mMovie);
        } while (cursor.moveToNext());
        cursor.close();
        return mList;
    }

    /**
     * Reads eleven positional columns. For example, index 2 is icon, index 4 is icon_big and index
     * 10 is release_date, following seriefav's declared order under SELECT *.
     */
    public ArrayList<Serie> readSeries(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }
        ArrayList<Serie> mList = new ArrayList<>();
        cursor.moveToFirst();
        do {
            Serie item = new Serie();
            item.setId(cursor.getString(0));
            item.setTitle(cursor.getString(1));
            item.setIcon(cursor.getString(2));
            item.setCatid(cursor.getString(3));
            item.setIcon_big(cursor.getString(4));
            item.setGenre(cursor.getString(5));
            item.setPlot(cursor.getString(6));
            item.setCast(cursor.getString(7));
            item.setRating(cursor.getString(8));
            item.setDirector(cursor.getString(9));
            item.setReleaseDate(cursor.getString(10));
            mList.add(item);
        } while (cursor.moveToNext());
        cursor.close();
        return mList;
    }

}
