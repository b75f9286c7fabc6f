/*
 * Starts the test services, lets Robolectric start the app, then opens the app's guanggao.db
 * read-only and checks in sqlite_master that the TEMPLATE table exists with a FILE_NAME text
 * column.
 */
package com.syrovio.guanggao.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrovio.guanggao.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MyApplication opens the greenDAO database with its Template table when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTableTest {
    @BeforeClass
    public static void services() throws Exception {
        Host.startServices();
    }

    @Test
    public void theAppOpensTheTemplateTable() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("guanggao.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[]{"TEMPLATE"})) {
            // Exactly one schema row means the table exists under that name, and its CREATE
            // statement must declare the quoted FILE_NAME column as TEXT.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(0).contains("\"FILE_NAME\" TEXT"));
        }
    }
}
