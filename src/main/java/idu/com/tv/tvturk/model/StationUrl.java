/*
 * Holds one stream address of a station with the request details stored beside it (referer, user
 * agent, a connection code, a pattern, a static part, a rank and an active flag) as a row of the
 * STATION_URL table. StationUrlDao attaches each entity it loads by calling __setDaoSession. That
 * lets delete, update and refresh go through the DAO, and lets getStation load the owning Station
 * lazily by stationId and cache it until stationId changes.
 */
package idu.com.tv.tvturk.model;

import org.greenrobot.greendao.DaoException;

public class StationUrl {
    private Long id;
    private long stationId;
    private String url;
    private String referer;
    private String userAgent;
    private short connection;
    private String pattern;
    private String staticPart;
    /**
     * Nullable; StationUrlRankComparator sorts entries without a rank after every ranked one.
     */
    private Short rank;
    /**
     * Nullable, so an entity may be neither active nor inactive; it is stored as 1, 0 or NULL.
     */
    private Boolean active;

    private transient StationUrlDao myDao;

    /**
     * Cached owning station; Station__resolvedKey records the stationId it was loaded for, and
     * null there means nothing has been resolved yet.
     */
    private Station Station;
    private transient Long Station__resolvedKey;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;

    public StationUrl() {
    }

    public StationUrl(Long id) {
        this.id = id;
    }

    public StationUrl(Long id, long stationId, String url, String referer,
                      String userAgent, short connection, String pattern, String staticPart,
                      Short rank, Boolean active) {
        this.id = id;
        this.stationId = stationId;
        this.url = url;
        this.referer = referer;
        this.userAgent = userAgent;
        this.connection = connection;
        this.pattern = pattern;
        this.staticPart = staticPart;
        this.rank = rank;
        this.active = active;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, after which delete, update, refresh and getStation
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getStationUrlDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStationId() {
        return this.stationId;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReferer() {
        return this.referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public short getConnection() {
        return this.connection;
    }

    public void setConnection(short connection) {
        this.connection = connection;
    }

    public String getPattern() {
        return this.pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getStaticPart() {
        return this.staticPart;
    }

    public void setStaticPart(String staticPart) {
        this.staticPart = staticPart;
    }

    public Short getRank() {
        return this.rank;
    }

    public void setRank(Short rank) {
        this.rank = rank;
    }

    public Boolean getActive() {
        return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Station getStation() {
        long __key = this.stationId;
        // Reloads whenever stationId differs from the key of the cached object, e.g. after
        // setStationId(7) on an entity cached for 5. A load that finds no row still records the
        // key, so the null result is returned without a new query until stationId changes.
        if (Station__resolvedKey == null
                || !Station__resolvedKey.equals(__key)) {
            __throwIfDetached();
            StationDao targetDao = daoSession.getStationDao();
            Station StationNew = targetDao.load(__key);
            // The database load runs outside the lock; only the two cached fields are updated
            // together under it.
            synchronized (this) {
                Station = StationNew;
                Station__resolvedKey = __key;
            }
        }
        return Station;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setStation(Station Station) {
        // stationId is a primitive and maps to a NOT NULL column, so the relation cannot be
        // cleared through this setter.
        if (Station == null) {
            throw new DaoException(
                    "To-one property 'stationId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.Station = Station;
            // Copying the id keeps stationId and the cached key in step, so the next getStation
            // returns this object without a load.
            stationId = Station.getId();
            Station__resolvedKey = stationId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * myDao is set only by __setDaoSession, so an entity made with a constructor stays detached
     * until the DAO attaches it.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
