/*
 * greenDAO turns Talk objects into rows of talk_info and back through three parts that must stay
 * in step. createTable declares 13 columns, and the Properties ordinals are those column
 * positions. bindValues fills statement slots 1 to 13 in the same order, and readEntity reads them
 * back at offset + 0 to offset + 12. Adding or moving a column means changing all three. SQLite
 * assigns the _id key, and updateKeyAfterInsert copies it into the entity.
 */
package com.dravivia.onlinehelp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravivia.onlinehelp.bean.Talk;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for Talk, in the table talk_info. Column names are quoted in all SQL greenDAO writes, so the
 * column FROM, an SQL keyword, works.
 */
public class TalkDao extends AbstractDao<Talk, Long> {

    public static final String TABLENAME = "talk_info";

    public static class Properties {
        /**
         * The ordinal is the column's position in the table and the cursor. Id is the only primary
         * key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Role = new Property(2, int.class, "role", false, "ROLE");
        public final static Property QuestionId = new Property(3, int.class, "questionId", false, "QUESTION_ID");
        public final static Property From = new Property(4, String.class, "from", false, "FROM");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property MsgType = new Property(6, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Ctime = new Property(7, String.class, "ctime", false, "CTIME");
        public final static Property IsRead = new Property(8, boolean.class, "isRead", false, "IS_READ");
        public final static Property ChatID = new Property(9, int.class, "chatID", false, "CHAT_ID");
        public final static Property ReserveA = new Property(10, int.class, "reserveA", false, "RESERVE_A");
        public final static Property ReserveB = new Property(11, String.class, "reserveB", false, "RESERVE_B");
        public final static Property ReserveC = new Property(12, String.class, "reserveC", false, "RESERVE_C");
    }

    public TalkDao(DaoConfig config) {
        super(config);
    }

    public TalkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * When ifNotExists is true and the table already exists, the statement leaves it and its rows
     * as they are. Fields of type int or boolean get NOT NULL columns, and String fields get
     * nullable TEXT columns.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"USER\" TEXT,\"ROLE\" INTEGER NOT NULL,"
                + "\"QUESTION_ID\" INTEGER NOT NULL,\"FROM\" TEXT,\"CONTENT\" TEXT,\"MSG_TYPE\" INTEGER NOT NULL,"
                + "\"CTIME\" TEXT,\"IS_READ\" INTEGER NOT NULL,\"CHAT_ID\" INTEGER NOT NULL,"
                + "\"RESERVE_A\" INTEGER NOT NULL,\"RESERVE_B\" TEXT,\"RESERVE_C\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Talk entity) {
        // The statement may be reused between rows, and null fields are skipped rather than bound.
        // Clearing first makes each skipped slot NULL instead of the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so AUTOINCREMENT picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getUser());
        stmt.bindLong(3, entity.getRole());
        stmt.bindLong(4, entity.getQuestionId());
        bindText(stmt, 5, entity.getFrom());
        bindText(stmt, 6, entity.getContent());
        stmt.bindLong(7, entity.getMsgType());
        bindText(stmt, 8, entity.getCtime());
        // The boolean is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(9, entity.getIsRead() ? 1L : 0L);
        stmt.bindLong(10, entity.getChatID());
        stmt.bindLong(11, entity.getReserveA());
        bindText(stmt, 12, entity.getReserveB());
        bindText(stmt, 13, entity.getReserveC());
    }

    /**
     * A null string leaves its slot unbound, and so NULL after clearBindings.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Talk entity) {
        // Wraps the platform statement so both overloads bind through the same code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as a null key, not as 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Talk readEntity(Cursor cursor, int offset) {
        Talk entity = new Talk();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Talk entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.getInt(offset + 2));
        entity.setQuestionId(cursor.getInt(offset + 3));
        entity.setFrom(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgType(cursor.getInt(offset + 6));
        entity.setCtime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any value other than 0 reads as true.
        entity.setIsRead(cursor.getShort(offset + 8) != 0);
        entity.setChatID(cursor.getInt(offset + 9));
        entity.setReserveA(cursor.getInt(offset + 10));
        entity.setReserveB(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReserveC(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Talk entity, long rowId) {
        // The row id from the insert becomes the entity's key, so a later update or delete finds
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Talk entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Talk entity) {
        // False for a Talk that has not been inserted yet, since its id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
