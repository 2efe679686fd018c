/*
 * Holds one station–genre link row with an optional position, and lazily loads the linked Station
 * and Genre through the DAO session that the DAO attaches to it. Each related-object getter
 * compares its cached resolved key with the current id field, so changing stationId or genreId
 * forces a fresh load on the next access. The related-object getters and delete, update and
 * refresh all need a non-null session set through __setDaoSession first, or they throw
 * DaoException.
 */
package idu.com.tv.tvturk.model;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "I_STATION_GENRE".
 */
public class iStationGenre {

    private long stationId;
    private long genreId;
    /**
     * Nullable; when it is null the DAO leaves its column unbound, so the row stores SQL NULL.
     */
    private Long position;
    /**
     * Set only through __setDaoSession; marked transient so Java serialization skips the session
     * and DAO.
     */
    private transient DaoSession daoSession;
    private transient iStationGenreDao myDao;
    private Station Station;
    /**
     * Id for which Station was last loaded or set; it is null until the first resolution, so the
     * first getStation always queries.
     */
    private transient Long Station__resolvedKey;
    private Genre Genre;
    private transient Long Genre__resolvedKey;

    public iStationGenre() {
    }

    public iStationGenre(long stationId, long genreId, Long position) {
        this.stationId = stationId;
        this.genreId = genreId;
        this.position = position;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null, which every relationship getter
        // and persistence helper checks before use.
        myDao = daoSession != null ? daoSession.getIStationGenreDao() : null;
    }

    public long getStationId() {
        return stationId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public long getGenreId() {
        return genreId;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    /** To-one relationship, resolved on first access. */
    public Station getStation() {
        long __key = this.stationId;
        // Reloads when nothing has been resolved yet or when stationId changed since; for example,
        // with resolved key 5 and stationId now 7, station 7 is loaded.
        if (Station__resolvedKey == null || !Station__resolvedKey.equals(__key)) {
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StationDao targetDao = daoSession.getStationDao();
            // If no row exists, null is cached together with the key, so later calls return null
            // without querying until stationId changes.
            Station StationNew = targetDao.load(__key);
            // The object and its key are written together under the lock, so they are updated as a
            // pair.
            synchronized (this) {
                Station = StationNew;
            	Station__resolvedKey = __key;
            }
        }
        return Station;
    }

    public void setStation(Station Station) {
        if (Station == null) {
            throw new DaoException("To-one property 'stationId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.Station = Station;
            // Copies the station's id into the foreign key and marks it as resolved, so the next
            // getStation returns this object without a query.
            stationId = Station.getId();
            Station__resolvedKey = stationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Genre getGenre() {
        long __key = this.genreId;
        // Same caching scheme as getStation, keyed on genreId.
        if (Genre__resolvedKey == null || !Genre__resolvedKey.equals(__key)) {
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GenreDao targetDao = daoSession.getGenreDao();
            Genre GenreNew = targetDao.load(__key);
            synchronized (this) {
                Genre = GenreNew;
            	Genre__resolvedKey = __key;
            }
        }
        return Genre;
    }

    public void setGenre(Genre Genre) {
        if (Genre == null) {
            throw new DaoException("To-one property 'genreId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.Genre = Genre;
            // Keeps genreId and the cached Genre consistent, so getGenre does not reload.
            genreId = Genre.getId();
            Genre__resolvedKey = genreId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails with a DaoException that names the cause when the entity was never attached or has
        // been detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
