/*
 * Holds one STATION row plus lazily loaded links to its city, country, genre entries and URLs. The
 * scalar fields mirror the table's 17 columns and are copied in and out by StationDao. Once
 * StationDao attaches a station, it carries the DaoSession that the relation getters use to query
 * other DAOs. To-one relations are cached alongside the foreign key they were loaded for. To-many
 * lists are loaded once and then kept.
 */
package idu.com.tv.tvturk.model;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entity mapped to table "STATION".
 */
public class Station {
    private Long id;
    private String name;
    private String nameNormalized;
    private String description;
    private String language;
    private String imagepath;
    private String imagebackcolor;
    private Long favourites;
    /**
     * Stored in a NOT NULL 0/1 column, so unlike the boxed fields it cannot be null; favourite and
     * favouriteSynchronized work the same way.
     */
    private boolean active;
    private Long cityPosition;
    private Long countryId;
    private Long cityId;
    private boolean favourite;
    private boolean favouriteSynchronized;
    private Long favouriteSortOrder;
    private Long sortOrder;
    private Long lastPlayedAt;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;

    /**
     * Cached result of getCity; City__resolvedKey records the cityId it was loaded for and, being
     * transient, is lost on Java serialization, so getCity reloads afterwards.
     */
    private City City;
    private transient Long City__resolvedKey;
    private Country Country;
    private transient Long Country__resolvedKey;
    /**
     * Filled on first access by getGenres and getUrls; nothing in this class resets them, so later
     * database changes are not seen through the same object.
     */
    private List<iStationGenre> Genres;
    private List<StationUrl> Urls;

    public Station() {
    }

    /**
     * Arguments follow STATION's column order, id at ordinal 0 through lastPlayedAt at 16.
     */
    public Station(Long id, String name, String nameNormalized, String description, String language,
                   String imagepath, String imagebackcolor, Long favourites, boolean active,
                   Long cityPosition, Long countryId, Long cityId, boolean favourite,
                   boolean favouriteSynchronized, Long favouriteSortOrder, Long sortOrder,
                   Long lastPlayedAt) {
        this.id = id;
        this.name = name;
        this.nameNormalized = nameNormalized;
        this.description = description;
        this.language = language;
        this.imagepath = imagepath;
        this.imagebackcolor = imagebackcolor;
        this.favourites = favourites;
        this.active = active;
        this.cityPosition = cityPosition;
        this.countryId = countryId;
        this.cityId = cityId;
        this.favourite = favourite;
        this.favouriteSynchronized = favouriteSynchronized;
        this.favouriteSortOrder = favouriteSortOrder;
        this.sortOrder = sortOrder;
        this.lastPlayedAt = lastPlayedAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The caller shown is StationDao.attachEntity, which supplies the session the relation
        // getters depend on.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameNormalized() {
        return nameNormalized;
    }

    public void setNameNormalized(String nameNormalized) {
        this.nameNormalized = nameNormalized;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getImagebackcolor() {
        return imagebackcolor;
    }

    public void setImagebackcolor(String imagebackcolor) {
        this.imagebackcolor = imagebackcolor;
    }

    public Long getFavourites() {
        return favourites;
    }

    public void setFavourites(Long favourites) {
        this.favourites = favourites;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long getCityPosition() {
        return cityPosition;
    }

    public void setCityPosition(Long cityPosition) {
        this.cityPosition = cityPosition;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean getFavouriteSynchronized() {
        return favouriteSynchronized;
    }

    public void setFavouriteSynchronized(boolean favouriteSynchronized) {
        this.favouriteSynchronized = favouriteSynchronized;
    }

    public Long getFavouriteSortOrder() {
        return favouriteSortOrder;
    }

    public void setFavouriteSortOrder(Long favouriteSortOrder) {
        this.favouriteSortOrder = favouriteSortOrder;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getLastPlayedAt() {
        return lastPlayedAt;
    }

    public void setLastPlayedAt(Long lastPlayedAt) {
        this.lastPlayedAt = lastPlayedAt;
    }

    /** To-one relationship, resolved on first access. */
    public City getCity() {
        // Reloads whenever cityId differs from the key the cache was filled for. With cityId 3 the
        // first call loads city 3, and after setCityId(5) the next call loads city 5. A null
        // cityId leaves the resolved key null, so every call repeats the load.
        Long __key = this.cityId;
        if (City__resolvedKey == null || !City__resolvedKey.equals(__key)) {
            __throwIfDetached();
            City CityNew = daoSession.getCityDao().load(__key);
            // The DAO load runs outside the lock; the lock only stores the object and its key
            // together.
            synchronized (this) {
                City = CityNew;
                City__resolvedKey = __key;
            }
        }
        return City;
    }

    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        // Same key-checked caching as getCity, driven by countryId.
        Long __key = this.countryId;
        if (Country__resolvedKey == null || !Country__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Country CountryNew = daoSession.getCountryDao().load(__key);
            synchronized (this) {
                Country = CountryNew;
                Country__resolvedKey = __key;
            }
        }
        return Country;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<iStationGenre> getGenres() {
        if (Genres == null) {
            __throwIfDetached();
            // Queries by this station's id. Two threads may both run it, but the re-check under
            // the lock keeps only the first list, and every caller then returns that stored list.
            List<iStationGenre> GenresNew = daoSession.getIStationGenreDao()._queryStation_Genres(id);
            synchronized (this) {
                if (Genres == null) {
                    Genres = GenresNew;
                }
            }
        }
        return Genres;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<StationUrl> getUrls() {
        if (Urls == null) {
            __throwIfDetached();
            // Same load-then-publish pattern as getGenres, applied to the station's URL rows.
            List<StationUrl> UrlsNew = daoSession.getStationUrlDao()._queryStation_Urls(id);
            synchronized (this) {
                if (Urls == null) {
                    Urls = UrlsNew;
                }
            }
        }
        return Urls;
    }

    /** The URLs ordered by StationUrlRankComparator, unranked ones last. */
    public List<StationUrl> getUrlsSortedByRank() {
        // Sorting a copy leaves the cached list from getUrls in its original order; this call
        // still triggers the URL query if it has not yet run.
        List<StationUrl> urls = new ArrayList<>(getUrls());
        Collections.sort(urls, new StationUrlRankComparator());
        return urls;
    }

    private void __throwIfDetached() {
        // daoSession is only set when a StationDao attaches the station, so one built with new and
        // never attached fails here on its first relation access.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
