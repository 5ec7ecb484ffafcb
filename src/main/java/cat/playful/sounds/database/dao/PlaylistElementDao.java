/*
 * Maps PlaylistElement objects to rows of the playlist_element table for greenDAO. createTable
 * defines three columns in the same order as the Properties ordinals. The two bindValues overloads
 * write an entity into statement slots 1 to 3 in that order, and the readEntity methods read the
 * same columns back from a cursor, starting at a given offset. The _id column is the key: a new
 * element carries a null id, SQLite assigns one on insert, and updateKeyAfterInsert copies it
 * back. attachEntity hands each managed element the session that its getSound call needs.
 */
package cat.playful.sounds.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cat.playful.sounds.database.entities.PlaylistElement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PlaylistElementDao extends AbstractDao<PlaylistElement, Long> {

    public static final String TABLENAME = "playlist_element";

    public static class Properties {
        /**
         * Property ordinals must match the column order in createTable and the cursor offsets read
         * below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SoundId = new Property(1, String.class, "soundId", false, "sound_id");
        public final static Property SortOrder = new Property(2, int.class, "sortOrder", false, "sort_order");
    }

    /**
     * Kept only so attachEntity can give it to entities; the base class receives it too.
     */
    private DaoSession daoSession;

    public PlaylistElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a database that already has the
        // table; with false, SQLite raises an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"playlist_element\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"sound_id\" TEXT NOT NULL ," +
                "\"sort_order\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlaylistElement entity) {
        stmt.clearBindings();

        // A null id is left unbound, so SQLite assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // sound_id is NOT NULL, so an element must have its soundId set before it is inserted or
        // updated.
        stmt.bindString(2, entity.getSoundId());
        stmt.bindLong(3, entity.getSortOrder());
    }

    /**
     * Same binding as the overload above, but for the platform statement type; the two must stay
     * in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlaylistElement entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSoundId());
        stmt.bindLong(3, entity.getSortOrder());
    }

    /**
     * Gives each loaded or inserted element the session through which getSound resolves its sound.
     */
    @Override
    protected final void attachEntity(PlaylistElement entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlaylistElement readEntity(Cursor cursor, int offset) {
        // Columns are read at offset, offset+1 and offset+2 to match the Properties ordinals; the
        // offset lets the caller place these columns anywhere in the cursor.
        PlaylistElement entity = new PlaylistElement(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getInt(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlaylistElement entity, int offset) {
        // Refills an existing instance in place, so an object already held through the identity
        // scope picks up the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSoundId(cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlaylistElement entity, long rowId) {
        // Without this the inserted element would keep a null id, and hasKey would still report it
        // as unsaved.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlaylistElement entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlaylistElement entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
