/*
 * Maps Template objects to rows of the TEMPLATE table for greenDAO. Each entry in Properties gives
 * a field's column ordinal. That ordinal must match the column order in createTable and the
 * offsets used by bindValues and readEntity. Column 0 is _id, followed by FILE_NAME, FILE_IMAGE,
 * FILE_INDEX, DIRECTION and IS_CHECK. Writes bind 1-based statement indexes, reads use 0-based
 * cursor positions counted from offset, and an insert writes the new row id back into the entity.
 */
package com.syrovio.guanggao.mygreendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syrovio.guanggao.modle.Template;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEMPLATE": the templates stored on the phone.
 */
public class TemplateDao extends AbstractDao<Template, Long> {

    public static final String TABLENAME = "TEMPLATE";

    public static class Properties {
        /**
         * The primary key is a Long so that null can mean the entity has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileImage = new Property(2, String.class, "fileImage", false, "FILE_IMAGE");
        public final static Property FileIndex = new Property(3, String.class, "fileIndex", false, "FILE_INDEX");
        public final static Property Direction = new Property(4, int.class, "direction", false, "DIRECTION");
        public final static Property IsCheck = new Property(5, boolean.class, "isCheck", false, "IS_CHECK");
    }

    public TemplateDao(DaoConfig config) {
        super(config);
    }

    public TemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"FILE_NAME\" TEXT," +
                "\"FILE_IMAGE\" TEXT," +
                "\"FILE_INDEX\" TEXT," +
                "\"DIRECTION\" INTEGER NOT NULL ," +
                "\"IS_CHECK\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPLATE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Template entity) {
        // Null fields are skipped below, so clearing first keeps a reused statement from carrying
        // the previous entity's values; unbound parameters become SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, and SQLite then assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getFileName());
        bindText(stmt, 3, entity.getFileImage());
        bindText(stmt, 4, entity.getFileIndex());
        stmt.bindLong(5, entity.getDirection());
        // The boolean is stored as 1 or 0 because IS_CHECK is INTEGER NOT NULL.
        stmt.bindLong(6, entity.getIsCheck() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Template entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Skips null values, leaving the parameter unbound so that it is stored as NULL.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key comes back as null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Template readEntity(Cursor cursor, int offset) {
        Template entity = new Template();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Template entity, int offset) {
        // The cursor position is offset plus the property ordinal; with offset 0, for example,
        // DIRECTION is read from column 4.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileIndex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // DIRECTION and IS_CHECK are NOT NULL columns, so they are read without a null check; any
        // nonzero IS_CHECK reads as true.
        entity.setDirection(cursor.getInt(offset + 4));
        entity.setIsCheck(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Template entity, long rowId) {
        // The row id becomes the entity's key, so later updates or deletes of this object target
        // the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Template entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Template entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
