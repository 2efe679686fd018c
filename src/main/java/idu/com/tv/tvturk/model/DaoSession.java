/*
 * Builds one session-bound DAO per entity from the master's daoConfigMap and registers each DAO
 * under its entity class. Every DAO gets its own copy of its config with the requested identity
 * scope, so separate sessions do not share cached entities. Station relation getters reach the
 * city, country, genre and URL DAOs through the getters here.
 */
package idu.com.tv.tvturk.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, all sharing the session's database and identity scope type.
 */
public class DaoSession extends AbstractDaoSession {

    private final CityDao cityDao;
    private final CountryDao countryDao;
    private final GenreDao genreDao;
    private final StationDao stationDao;
    private final StationUrlDao stationUrlDao;
    private final iStationGenreDao stationGenreDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Passing this session lets StationDao hand it to the stations it attaches, which their
        // relation getters need.
        cityDao = new CityDao(config(daoConfigMap, CityDao.class, type), this);
        countryDao = new CountryDao(config(daoConfigMap, CountryDao.class, type), this);
        genreDao = new GenreDao(config(daoConfigMap, GenreDao.class, type), this);
        stationDao = new StationDao(config(daoConfigMap, StationDao.class, type), this);
        stationUrlDao = new StationUrlDao(config(daoConfigMap, StationUrlDao.class, type), this);
        stationGenreDao = new iStationGenreDao(config(daoConfigMap, iStationGenreDao.class, type), this);

        // Mapping entity classes to DAOs lets the base session's entity-generic operations, such
        // as inserting a Station object, find the right DAO.
        registerDao(City.class, cityDao);
        registerDao(Country.class, countryDao);
        registerDao(Genre.class, genreDao);
        registerDao(Station.class, stationDao);
        registerDao(StationUrl.class, stationUrlDao);
        registerDao(iStationGenre.class, stationGenreDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning keeps the master's config untouched, since initIdentityScope would otherwise
        // replace its scope for every session. get returns null for a DAO class DaoMaster did not
        // register, and the clone call then throws.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public GenreDao getGenreDao() {
        return genreDao;
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public StationUrlDao getStationUrlDao() {
        return stationUrlDao;
    }

    public iStationGenreDao getIStationGenreDao() {
        return stationGenreDao;
    }
}
