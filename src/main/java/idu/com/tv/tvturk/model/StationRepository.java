package idu.com.tv.tvturk.model;

import android.app.Application;

import idu.com.tv.tvturk.Constants;
import idu.com.tv.tvturk.MainApplication;
import idu.com.tv.tvturk.util.Utils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class StationRepository {
    private static StationDao getDao(Application application) {
        return ((MainApplication) application).getDaoSession().getStationDao();
    }

    /**
     * Returns station which is currently saved data
     *
     * @param application
     * @return
     */
    public static List<Station> getByStoredInfo(Application application) {
        List<Station> stations;
        // The stored category is looked up by its int value; any value that maps to neither GENRES
        // nor CITIES falls through to the ALL listing.
        Constants.CATEGORY category = Constants.CATEGORY.valueOf(Utils.getCurrentCategory(application).intValue());
        switch (category == null ? Constants.CATEGORY.ALL : category) {
            case GENRES:
                stations = getByGenre(application);
                break;
            case CITIES:
                stations = getByCity(application);
                break;
            default:
                stations = getAll(application);
                break;
        }
        return stations;
    }

    /**
     * Returns all favourite station
     *
     * @param application
     * @return
     */
    public static List<Station> getFavourites(Application application) {
        QueryBuilder<Station> builder = getDao(application).queryBuilder();
        builder.where(StationDao.Properties.Favourite.eq(true));
        builder.where(StationDao.Properties.Active.eq(true));
        // Favourite order comes first; SortOrder only breaks ties between equal favourite
        // positions.
        builder.orderAsc(StationDao.Properties.FavouriteSortOrder);
        builder.orderAsc(StationDao.Properties.SortOrder);
        return builder.list();
    }

    /**
     * Returns all stations which is stored by genre info of Utils
     *
     * @param application
     * @return
     */
    private static List<Station> getByGenre(Application application) {
        return getByGenre(application, Utils.getCurrentSubCategory(application));
    }

    /**
     * Returns all stations which is genre id equal to given genre id
     *
     * @param application
     * @param genreId
     * @return
     */
    public static List<Station> getByGenre(Application application, long genreId) {
        QueryBuilder<Station> builder = getDao(application).queryBuilder();
        builder.where(StationDao.Properties.Active.eq(true));
        // This is an inner join on the station-genre link table, so stations with no link rows
        // never appear.
        builder.join(iStationGenre.class, iStationGenreDao.Properties.StationId)
                .where(iStationGenreDao.Properties.GenreId.eq(genreId));
        builder.orderAsc(StationDao.Properties.SortOrder);
        return builder.list();
    }

    /**
     * Returns all stations which is stored by city info of Utils
     *
     * @param application
     * @return
     */
    private static List<Station> getByCity(Application application) {
        return getByCity(application, Utils.getCurrentSubCategory(application));
    }

    /**
     * Returns all stations which is city id equal to given city id
     *
     * @param application
     * @param cityId
     * @return
     */
    public static List<Station> getByCity(Application application, long cityId) {
        QueryBuilder<Station> builder = getDao(application).queryBuilder();
        builder.where(StationDao.Properties.Active.eq(true));
        builder.where(StationDao.Properties.CityId.eq(cityId));
        builder.orderAsc(StationDao.Properties.SortOrder);
        return builder.list();
    }

    /**
     * Returns all stations which is subcategory is valid stored according to Utils data
     * Otherwise is equal to ALL
     *
     * @param application
     * @return
     */
    private static List<Station> getAll(Application application) {
        Constants.SUBCATEGORYALL subcategoryall = Constants.SUBCATEGORYALL.ALL;
        long currentSubCategory = Utils.getCurrentSubCategory(application);
        // Only stored values 0 to 2 are handed to SUBCATEGORYALL.valueOf; anything outside that
        // range shows the full ALL listing.
        if (currentSubCategory >= 0L &&
                currentSubCategory <= 2L) {
            subcategoryall = Constants.SUBCATEGORYALL.valueOf(currentSubCategory);
        }
        return getAll(application, subcategoryall);
    }

    public static List<Station> getAll(Application application, Constants.SUBCATEGORYALL subcategoryall) {
        List<Station> stationList;
        StationDao dao = getDao(application);
        // A null subcategory is treated as ALL.
        if (subcategoryall == null) {
            subcategoryall = Constants.SUBCATEGORYALL.ALL;
        }
        switch (subcategoryall) {
            case FAVOURITES:
                stationList = getFavourites(application);
                break;
            case LASTPLAYED:
                QueryBuilder<Station> builder = dao.queryBuilder();
                builder.where(StationDao.Properties.Active.eq(true));
                builder.where(StationDao.Properties.LastPlayedAt.isNotNull());
                builder.orderDesc(StationDao.Properties.LastPlayedAt);
                // The recent list is capped at 25 stations, newest first. getLastPlayed uses the
                // same cap.
                builder.limit(25);
                stationList = builder.list();
                break;
            case ALL:
            default:
                QueryBuilder<Station> qb = dao.queryBuilder();
                qb.where(StationDao.Properties.Active.eq(true));
                qb.orderAsc(StationDao.Properties.SortOrder);
                stationList = qb.list();
        }
        return stationList;
    }

    /**
     * Returns total number of active stations related to given cityId
     */
    public static long getCountCityStation(Application application, long cityId) {
        QueryBuilder<Station> qb = getDao(application).queryBuilder();
        qb.where(StationDao.Properties.Active.eq(true));
        qb.where(StationDao.Properties.CityId.eq(cityId));
        return qb.count();
    }

    /**
     * Returns total number of active stations related to given genreId
     */
    public static long getCountGenreStation(Application application, long genreId) {
        QueryBuilder<Station> qb = getDao(application).queryBuilder();
        qb.where(StationDao.Properties.Active.eq(true));
        qb.join(iStationGenre.class, iStationGenreDao.Properties.StationId).where(iStationGenreDao.Properties.GenreId.eq(genreId));
        // distinct() keeps a station from being counted twice when it has more than one join row
        // for the same genre.
        return qb.distinct().count();
    }

    public static Station getStationById(Application application, Long id) {
        return getDao(application).loadByRowId(id);
    }

    public static void setLastPlayedTime4Station(Application application, long id) {
        setLastPlayedTime4Station(application, id, System.currentTimeMillis());
    }

    public static void setLastPlayedTime4Station(Application application, long id, long time) {
        StationDao dao = getDao(application);
        Station station = dao.load(id);
        // An unknown id is silently ignored.
        if (station != null) {
            station.setLastPlayedAt(time);
            dao.update(station);
        }
    }

    public static Station getNext(Application application, long id) {
        List<Station> stations = getByStoredInfo(application);
        Station next = null;
        if (stations != null && stations.size() > 0) {
            int index = -1;
            for (int i = 0; i < stations.size(); i++) {
                Station station = stations.get(i);
                // This compares a Long id with a primitive long, so it unboxes and will throw if a
                // station has a null id.
                if (station.getId() == id) {
                    index = i;
                    break;
                }
            }
            index++;
            // When the id is not in the list, index goes from -1 to 0, so the first station is
            // returned. Past the last station it wraps to the first.
            next = index >= stations.size() ? stations.get(0) : stations.get(index);
        }
        return next;
    }

    public static Station getPrevious(Application application, long id) {
        List<Station> stations = getByStoredInfo(application);
        Station previous = null;
        if (stations != null && stations.size() > 0) {
            int index = -1;
            for (int i = 0; i < stations.size(); i++) {
                Station station = stations.get(i);
                if (station.getId() == id) {
                    index = i;
                    break;
                }
            }
            index--;
            // When the id is not found, index becomes -2 and the last station is returned, the
            // same as stepping back from the first one.
            previous = index < 0 ? stations.get(stations.size() - 1) : stations.get(index);
        }
        return previous;
    }

    public static long getFirst(Application application) {
        QueryBuilder<Station> builder = getDao(application).queryBuilder();
        builder.where(StationDao.Properties.Active.eq(true));
        builder.orderAsc(StationDao.Properties.SortOrder);
        builder.limit(1);
        Station station = builder.unique();
        // Returns 0 when there is no active station, so callers have to treat 0 as meaning none.
        return station != null ? station.getId() : 0;
    }

    /**
     * Returns latest played time information
     *
     * @param application
     * @return
     */
    public static long getLastPlayTime(Application application) {
        QueryBuilder<Station> builder = getDao(application).queryBuilder();
        // This has no Active filter, so an inactive station's play time can still be the latest
        // one.
        builder.where(StationDao.Properties.LastPlayedAt.isNotNull());
        builder.orderDesc(StationDao.Properties.LastPlayedAt);
        builder.limit(1);
        List<Station> stations = builder.list();
        return stations != null && stations.size() == 1 ? stations.get(0).getLastPlayedAt() : 0;
    }

    public static List<Station> getLastPlayed(Application application) {
        QueryBuilder<Station> builder = getDao(application).queryBuilder();
        builder.where(StationDao.Properties.Active.eq(true));
        builder.where(StationDao.Properties.LastPlayedAt.isNotNull());
        builder.orderDesc(StationDao.Properties.LastPlayedAt);
        builder.limit(25);
        return builder.list();
    }

    /**
     * This method is used for save bunch of station at once
     * All stations will be saved in one transaction db
     *
     * @param application
     * @param stations
     */
    public static void saveInBatch(Application application, List<Station> stations) {
        if (stations != null && stations.size() > 0) {
            StationDao dao = getDao(application);
            if (dao != null) {
                // Only existing rows are updated; stations with no matching row are not inserted.
                // The whole list runs in one transaction.
                dao.updateInTx(stations);
            }
        }
    }
}
