/*
 * Maps Sound objects to the "sound" table through greenDAO. Properties lists the four columns in
 * table order, and that ordinal fixes both the 1-based bind position and the 0-based cursor offset
 * used below. The bindValues methods write an entity into a reused prepared statement for inserts
 * and updates, while readKey and the readEntity methods read a row back starting at a given cursor
 * offset. The primary key is the entity's own text id, not a generated row id.
 */
package cat.playful.sounds.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cat.playful.sounds.database.entities.Sound;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SoundDao extends AbstractDao<Sound, String> {

    public static final String TABLENAME = "sound";

    /**
     * Ordinal n is bound at position n+1 and read at offset+n; for example videoUrl has ordinal 1,
     * binds at 2 and is read from offset+1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property VideoUrl = new Property(1, String.class, "videoUrl", false, "video_url");
        public final static Property Favorite = new Property(2, boolean.class, "favorite", false, "favorite");
        public final static Property NumberOfPlays = new Property(3, long.class, "numberOfPlays", false, "number_of_plays");
    }

    public SoundDao(DaoConfig config) {
        super(config);
    }

    public SoundDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so calling it on an existing
        // table succeeds without change.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"sound\" (" +
                "\"id\" TEXT PRIMARY KEY NOT NULL ," +
                "\"video_url\" TEXT," +
                "\"favorite\" INTEGER NOT NULL ," +
                "\"number_of_plays\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sound\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sound entity) {
        // The statement is reused across entities, so clearing first leaves position 2 NULL when
        // videoUrl is null instead of keeping the previous entity's URL.
        stmt.clearBindings();

        stmt.bindString(1, entity.getId());

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(2, videoUrl);
        }
        // Stored as 1 or 0 in an INTEGER column; readEntity turns any nonzero value back into
        // true.
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.getNumberOfPlays());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Sound entity) {
        // Kept identical to the DatabaseStatement overload so both binding paths write the same
        // columns in the same order.
        stmt.clearBindings();

        // The Android statement throws IllegalArgumentException when binding a null string, so a
        // Sound must have an id before it is saved.
        stmt.bindString(1, entity.getId());

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(2, videoUrl);
        }
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.getNumberOfPlays());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is first, so it sits at offset+0.
        return cursor.getString(offset + 0);
    }

    @Override
    public Sound readEntity(Cursor cursor, int offset) {
        Sound entity = new Sound(
                cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getShort(offset + 2) != 0,
                cursor.getLong(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Sound entity, int offset) {
        // Fills an existing instance in place with the same column order as the constructing
        // overload.
        entity.setId(cursor.getString(offset + 0));
        entity.setVideoUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setNumberOfPlays(cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(Sound entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(Sound entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Sound entity) {
        // Any caller of hasKey gets this exception; the key is read through getKey and getId
        // instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
