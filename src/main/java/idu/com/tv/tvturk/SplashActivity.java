/*
 * Shows a splash screen that first asks for disclaimer consent, then refreshes the local database
 * from a REST backend before opening MainActivity. onStart checks the stored consent and either
 * shows the consent dialog or calls startSync, which decides from the station count and the last
 * sync time whether to download. A sync runs as a chain of calls: reference data (configuration,
 * countries, cities, genres) is merged into the DAO session, then the station list is merged. The
 * last sync time is stored only after that. _syncMillis is shared by the chain: it blocks a second
 * start and becomes the stored sync time. Every outcome, success or failure, ends in
 * checkDbAndFinish, which opens MainActivity when any station is stored and otherwise offers a
 * retry.
 */
package idu.com.tv.tvturk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import idu.com.ad.admanager.ui.GdprDialogFragment;
import idu.com.tv.tvturk.model.City;
import idu.com.tv.tvturk.model.CityDao;
import idu.com.tv.tvturk.model.Country;
import idu.com.tv.tvturk.model.CountryDao;
import idu.com.tv.tvturk.model.Genre;
import idu.com.tv.tvturk.model.GenreDao;
import idu.com.tv.tvturk.model.StationDao;
import idu.com.tv.tvturk.model.StationNameComparator;
import idu.com.tv.tvturk.model.StationUrl;
import idu.com.tv.tvturk.model.StationUrlDao;
import idu.com.tv.tvturk.model.iStationGenre;
import idu.com.tv.tvturk.model.iStationGenreDao;
import idu.com.tv.tvturk.rest.model.Configuration;
import idu.com.tv.tvturk.rest.model.ReferenceDataJson;
import idu.com.tv.tvturk.rest.model.Station;
import idu.com.tv.tvturk.rest.model.StationGenre;
import idu.com.tv.tvturk.rest.service.ReferenceDataJsonService;
import idu.com.tv.tvturk.rest.service.StationListJsonService;
import idu.com.tv.tvturk.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The consent dialog reports the user's choice back through onAccepted or onRejected, which either
 * start the sync or close the activity.
 */
public class SplashActivity extends AppCompatActivity implements GdprDialogFragment.OnGdprConsentListener {
    private ProgressBar _pbSynchronize;
    private TextView _tvSynchronize;

    /**
     * Null until a sync begins; then it holds that sync's start time. It is never cleared in this
     * class, so later onStart calls on the same instance never start another sync.
     */
    private Long _syncMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);

        // Any exception while hiding the action bar is ignored, so the splash still loads without
        // one.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception ex) {
        }

        _pbSynchronize = (ProgressBar) findViewById(R.id.pbSynchronize);
        // A maximum of 100 makes the progress steps used below (10, 30, 50, 80, 100) read as
        // percentages.
        _pbSynchronize.setMax(100);
        _tvSynchronize = (TextView) findViewById(R.id.tvSynchronize);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so consent is checked again each time the activity becomes
        // visible.
        if (Utils.hasDisclaimerAgreed(getApplicationContext())) {
            startSync();
        } else {
            showGdprAgreementDialog();
        }
    }

    // Disclaimer Dialog Begin

    private void showGdprAgreementDialog() {
        // The tag lookup lets a repeated onStart find a consent dialog that is already up and skip
        // adding a second copy.
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("GdprDialogFragment");

        // The progress bar is hidden while consent is pending; onAccepted shows it again.
        if (_pbSynchronize != null && _pbSynchronize.getVisibility() == View.VISIBLE)
            _pbSynchronize.setVisibility(View.INVISIBLE);

        if (f != null && (f instanceof GdprDialogFragment)) {
            GdprDialogFragment df = (GdprDialogFragment) f;
            if (df.getDialog() != null && df.getDialog().isShowing())
                return;
        }

        GdprDialogFragment gdprDialogFragment = GdprDialogFragment.newInstance(
                "TR",
                getString(R.string.disclaimer_link));

        // Not cancelable, so back or an outside tap cannot dismiss the dialog without one of the
        // two callbacks.
        gdprDialogFragment.setCancelable(false);
        // showNow commits the fragment at once, so a findFragmentByTag in a following onStart
        // already sees it.
        gdprDialogFragment.showNow(fm, "GdprDialogFragment");
    }

    @Override
    public void onAccepted() {
        // The agreement is stored first, so the next launch goes straight to startSync without the
        // dialog.
        Utils.setHasDisclaimerAgreed(getApplicationContext(), true);
        if (_pbSynchronize != null && _pbSynchronize.getVisibility() != View.VISIBLE)
            _pbSynchronize.setVisibility(View.VISIBLE);
        startSync();
    }

    @Override
    public void onRejected() {
        // The refusal is stored and the activity closes without syncing or opening MainActivity.
        Utils.setHasDisclaimerAgreed(getApplicationContext(), false);
        finish();
    }

    // Disclaimer Dialog End

    private void startSync() {
        // onStart comes again when the app returns from the background; a sync that has already
        // started is left to finish on its own.
        if (_syncMillis != null) {
            return;
        }
        if (needSynchronize()) {
            // The extra CA certificate flag is reset for each new sync, so the first request goes
            // out without it. ReferenceDataCallback.onFailure may set it for a single retry.
            Utils.setAddCaCertToNeeded(getApplicationContext(), false);
            // This start time, not the finish time, is what StationListCallback later stores as
            // the last sync time.
            _syncMillis = System.currentTimeMillis();
            callGetReferenceData();
        } else {
            // Nothing is downloaded; the bar jumps to full and the existing database is used.
            setProgress(100, getText(R.string.synchronize_noneed));
            checkDbAndFinish();
        }
    }

    private void setProgress(int progress, CharSequence text) {
        // The animated overload setProgress(int, boolean) exists only from API 24 (N), so older
        // devices use the plain setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            _pbSynchronize.setProgress(progress, true);
        } else {
            _pbSynchronize.setProgress(progress);
        }
        _tvSynchronize.setText(text);
    }

    /**
     * Returns true when the station table is empty, when no positive last sync time is stored, or
     * when at least six hours have passed. Example: last sync at 09:00 gives a limit of 15:00. At
     * 14:59 the limit is still after now, so it returns false. At 15:00 exactly, after() is false,
     * so it returns true and a sync starts.
     */
    private boolean needSynchronize() {
        Long countStations = getCountStations();
        if (countStations > 0) {
            Long lastSyncMillis = Utils.getLastSyncMillis(this);
            if (lastSyncMillis > 0) {
                Calendar lastSyncCalendar = Calendar.getInstance();
                lastSyncCalendar.setTimeInMillis(lastSyncMillis);
                lastSyncCalendar.add(Calendar.HOUR, 6);

                Calendar nowCalendar = Calendar.getInstance();

                if (lastSyncCalendar.getTime().after(nowCalendar.getTime())) {
                    return false;
                }
            }
        }
        return true;
    }

    private Long getCountStations() {
        // Counts rows in the local station table; zero means the app has no data to show.
        return ((MainApplication)getApplication()).getDaoSession().getStationDao().count();
    }

    private void callGetReferenceData() {
        try {
            // First visible step of a download sync.
            setProgress(10, getText(R.string.synchronize_inprogress));
            Retrofit retrofit = Utils.getRetrofitInstance(getApplicationContext());
            ReferenceDataJsonService service = retrofit.create(ReferenceDataJsonService.class);
            // The previously stored sync time is sent as the request parameter, not _syncMillis,
            // which holds this sync's own start.
            Call<ReferenceDataJson> call = service.loadReferenceData(String.valueOf(Utils.getLastSyncMillis(this)));
            // The request runs asynchronously; the rest of the sync continues in
            // ReferenceDataCallback.
            call.enqueue(new ReferenceDataCallback());
        } catch (Exception ex) {
            // If the request cannot even be built or queued, the sync ends here with whatever is
            // in the database.
            checkDbAndFinish();
        }
    }

    private void callGetStationList() {
        try {
            // Midway mark: reference data has been written and the station list is now requested.
            setProgress(50, getText(R.string.synchronize_inprogress));
            Retrofit retrofit = Utils.getRetrofitInstance(getApplicationContext());
            StationListJsonService service = retrofit.create(StationListJsonService.class);
            // Sends the same stored last sync time as the reference data request.
            Call<List<Station>> call = service.loadStationList(String.valueOf(Utils.getLastSyncMillis(this)));
            call.enqueue(new StationListCallback());
        } catch (Exception ex) {
            checkDbAndFinish();
        }
    }

    /**
     * Ends the splash. With no stored stations the user gets a retry dialog. Retry calls
     * callGetReferenceData directly, so it skips both the startSync guard and needSynchronize and
     * keeps the original _syncMillis. With at least one station, MainActivity opens even if this
     * sync failed.
     */
    private void checkDbAndFinish() {
        if (getCountStations() == 0) {
            try {
                // No dialog is built for an activity that is already closing; in that case nothing
                // further happens here.
                if (!isFinishing()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Restarts the download chain from reference data; the SSL
                                    // retry flag is left as it was.
                                    callGetReferenceData();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getText(R.string.synchronize_failed));
                    builder.setMessage(getText(R.string.synchronize_retry));
                    builder.setPositiveButton(getText(R.string.synchronize_retry_yes), dialogClickListener);
                    builder.setNegativeButton(getText(R.string.synchronize_retry_no), dialogClickListener)
                            .show();
                }
            } catch (Exception ex) {
                // If the dialog cannot be shown, the activity simply closes.
                finish();
            }
        } else {
            // Existing data is enough to continue, so a failed or skipped sync still reaches the
            // main screen.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    /**
     * Handles the reference data reply. There is no status check here: an error reply has a null
     * body, so the first access to json throws and the catch ends the sync. Any exception also
     * skips the station list request.
     */
    private class ReferenceDataCallback implements Callback<ReferenceDataJson> {

        @Override public void onResponse(Call<ReferenceDataJson> call, Response<ReferenceDataJson> response) {
            try {
                // Shown before parsing, so the bar moves even if parsing then fails.
                setProgress(30, getText(R.string.synchronize_inprogress));
                ReferenceDataJson json = response.body();

                if (json.getConfigurations() != null) {
                    String key, value;
                    Integer intValue;
                    for (Configuration configuration: json.getConfigurations()) {
                        // A null key or value throws here and ends the whole handler in the catch.
                        // A non-numeric interval value does the same at Integer.valueOf, so later
                        // configurations and all countries, cities and genres are skipped.
                        key = configuration.getKey().trim();
                        value = configuration.getValue().trim();
                        if (!key.isEmpty()) {
                            // Keys match case-insensitively and surrounding spaces are trimmed;
                            // unknown keys are ignored.
                            if (key.equalsIgnoreCase("ImageUrl")) {
                                Utils.setImageUrl(getApplicationContext(), value);
                            } else if (key.equalsIgnoreCase("InterstitialIntervalCount")) {
                                intValue = Integer.valueOf(value);
                                Utils.setInterstitialIntervalCount(getApplicationContext(), intValue);
                            } else if (key.equalsIgnoreCase("InterstitialIntervalTime")) {
                                intValue = Integer.valueOf(value);
                                Utils.setInterstitialIntervalTime(getApplicationContext(), intValue);
                            } else if (key.equalsIgnoreCase("InterstitialForceTime")) {
                                intValue = Integer.valueOf(value);
                                Utils.setInterstitialForceTime(getApplicationContext(), intValue);
                            }
                        }
                    }
                }

                if (json.getCountries() != null) {
                    CountryDao countryDao = ((MainApplication)getApplication()).getDaoSession().getCountryDao();
                    // Merge pattern, repeated for cities and genres: every stored row is loaded
                    // into a map keyed by id. Each reply item with a positive id either updates
                    // the matching row or is added as a new one, and the whole map is written back
                    // with insertOrReplaceInTx. Stored rows missing from the reply are written
                    // back unchanged and never deleted. If an id appears twice in the reply, the
                    // later item's values win.
                    LongSparseArray<Country> dbCountryArrayForUpdate = new LongSparseArray<>();
                    List<Country> currentCountryList = countryDao.loadAll();
                    for(idu.com.tv.tvturk.model.Country country : currentCountryList) {
                        dbCountryArrayForUpdate.put(country.getId(), country);
                    }

                    Country dbCountry;
                    for (idu.com.tv.tvturk.rest.model.Country country : json.getCountries()) {
                        // Null items and ids of zero or less are skipped, so they never create
                        // rows.
                        if (country != null && country.getId() > 0) {
                            if (dbCountryArrayForUpdate.get(country.getId()) != null) {
                                dbCountry = dbCountryArrayForUpdate.get(country.getId());
                                dbCountry.setCode(country.getCode());
                                dbCountry.setName(country.getName());
                            } else {
                                dbCountry = new Country();
                                dbCountry.setId(country.getId());
                                dbCountry.setCode(country.getCode());
                                dbCountry.setName(country.getName());
                                dbCountryArrayForUpdate.put(country.getId(), dbCountry);
                            }
                        }
                    }
                    // The write is skipped when the table and the reply are both empty.
                    if (dbCountryArrayForUpdate.size() > 0)
                        countryDao.insertOrReplaceInTx(Utils.asValueList(dbCountryArrayForUpdate));
                }

                if (json.getCities() != null) {
                    CityDao cityDao = ((MainApplication)getApplication()).getDaoSession().getCityDao();
                    LongSparseArray<City> dbCityArrayForUpdate = new LongSparseArray<>();
                    List<City> currentCityList = cityDao.loadAll();
                    for(idu.com.tv.tvturk.model.City city : currentCityList) {
                        dbCityArrayForUpdate.put(city.getId(), city);
                    }

                    City dbCity;
                    for (idu.com.tv.tvturk.rest.model.City city : json.getCities()) {
                        // Same merge as countries, with the country id also copied from the reply.
                        if (city != null && city.getId() > 0) {
                            if (dbCityArrayForUpdate.get(city.getId()) != null) {
                                dbCity = dbCityArrayForUpdate.get(city.getId());
                                dbCity.setCode(city.getCode());
                                dbCity.setName(city.getName());
                                dbCity.setCountryId(city.getCountryId());
                            } else {
                                dbCity = new City();
                                dbCity.setId(city.getId());
                                dbCity.setCode(city.getCode());
                                dbCity.setName(city.getName());
                                dbCity.setCountryId(city.getCountryId());
                                dbCityArrayForUpdate.put(city.getId(), dbCity);
                            }
                        }
                    }
                    // Writes every stored city back, including the ones the reply did not mention.
                    cityDao.insertOrReplaceInTx(Utils.asValueList(dbCityArrayForUpdate));
                }

                if (json.getGenres() != null) {
                    GenreDao genreDao = ((MainApplication)getApplication()).getDaoSession().getGenreDao();
                    LongSparseArray<Genre> dbGenreArrayForUpdate = new LongSparseArray<>();
                    List<Genre> currentGenreList = genreDao.loadAll();
                    for(Genre genre : currentGenreList) {
                        dbGenreArrayForUpdate.put(genre.getId(), genre);
                    }

                    Genre dbGenre;
                    for (idu.com.tv.tvturk.rest.model.Genre genre : json.getGenres()) {
                        // Same merge again, with the background and foreground colors also copied.
                        if (genre != null && genre.getId() > 0) {
                            if (dbGenreArrayForUpdate.get(genre.getId()) != null) {
                                dbGenre = dbGenreArrayForUpdate.get(genre.getId());
                                dbGenre.setCode(genre.getCode());
                                dbGenre.setName(genre.getName());
                                dbGenre.setBackcolor(genre.getBackcolor());
                                dbGenre.setForecolor(genre.getForecolor());
                            } else {
                                dbGenre = new Genre();
                                dbGenre.setId(genre.getId());
                                dbGenre.setCode(genre.getCode());
                                dbGenre.setName(genre.getName());
                                dbGenre.setBackcolor(genre.getBackcolor());
                                dbGenre.setForecolor(genre.getForecolor());
                                dbGenreArrayForUpdate.put(genre.getId(), dbGenre);
                            }
                        }
                    }
                    genreDao.insertOrReplaceInTx(Utils.asValueList(dbGenreArrayForUpdate));
                }

                // Stations are requested only after countries, cities and genres are stored, so
                // the ids they carry can point to rows that were just written.
                callGetStationList();
            } catch (Exception ex) {
                checkDbAndFinish();
            }
        }

        /**
         * Only an SSL handshake failure gets a second attempt. Example: the first attempt fails
         * the handshake while the flag is false, so the flag is set and the request repeats. If
         * the repeat also fails the handshake, the flag is already true and the sync ends as
         * failed. Any other error ends it at once.
         */
        @Override public void onFailure(Call<ReferenceDataJson> call, Throwable t) {
            if (t!= null && t instanceof SSLHandshakeException) {
                // Retry once with the additional CA certificate enabled
                if (!Utils.isAddCaCertNeeded(getApplicationContext())) {
                    Utils.setAddCaCertToNeeded(getApplicationContext(), true);
                    callGetReferenceData();
                } else {
                    setProgress(100, getText(R.string.synchronize_failed));
                    checkDbAndFinish();
                }
            } else {
                setProgress(100, getText(R.string.synchronize_failed));
                checkDbAndFinish();
            }
        }
    }

    /**
     * Merges the station list, then replaces the genre links and URLs of every station in the
     * reply. On success it stores _syncMillis as the last sync time.
     */
    private class StationListCallback implements Callback<List<Station>> {
        @Override public void onResponse(Call<List<Station>> call, Response<List<Station>> response) {
            try {
                // An error status ends the sync as a failed request does, so the sync time stays
                // and the changes are asked for again next time.
                if (!response.isSuccessful()) {
                    // The throwable is null here; onFailure does not read it.
                    onFailure(call, null);
                    return;
                }
                setProgress(80, getText(R.string.synchronize_inprogress));
                List<Station> jsonStationList = response.body();

                // A null or empty body of a successful reply is treated as nothing changed. The
                // sync time is still advanced below.
                if (jsonStationList != null && jsonStationList.size() > 0) {
                    StationDao stationDao = ((MainApplication)getApplication()).getDaoSession().getStationDao();

                    // Child rows are collected for all stations first and written only after the
                    // stations themselves are saved.
                    List<iStationGenre> dbIStationGenreList = new ArrayList<>();
                    List<StationUrl> dbStationUrlList = new ArrayList<>();
                    LongSparseArray<idu.com.tv.tvturk.model.Station> dbStationArrayForUpdate = new LongSparseArray<>();

                    List<idu.com.tv.tvturk.model.Station> currentStationList = stationDao.loadAll();
                    for(idu.com.tv.tvturk.model.Station station : currentStationList) {
                        dbStationArrayForUpdate.put(station.getId(), station);
                    }

                    // Ids of every station in the reply; their old genre and URL rows are deleted
                    // before the new ones are inserted. Stations not in the reply keep their child
                    // rows.
                    List<Long> dbStationIdListForDeleteChild = new ArrayList<>();

                    idu.com.tv.tvturk.model.Station dbStation;
                    iStationGenre dbStationGenre;
                    for (idu.com.tv.tvturk.rest.model.Station station : jsonStationList) {
                        if (station != null && station.getId() > 0) {
                            // An existing row object is reused, so fields this loop never sets,
                            // such as the favourite flags, keep their local values. A new station
                            // starts as not favourite and marked as synchronized.
                            if (dbStationArrayForUpdate.get(station.getId()) != null){
                                dbStation = dbStationArrayForUpdate.get(station.getId());
                            } else {
                                dbStation = new idu.com.tv.tvturk.model.Station();
                                dbStation.setId(station.getId());
                                dbStation.setFavourite(false);
                                dbStation.setFavouriteSynchronized(true);
                                dbStationArrayForUpdate.put(station.getId(), dbStation);
                            }

                            dbStation.setName(station.getName());
                            // A normalized copy of the name is stored next to the name itself.
                            dbStation.setNameNormalized(Utils.normalize(station.getName()));
                            dbStation.setDescription(station.getDescription());
                            dbStation.setLanguage(station.getLanguage());
                            dbStation.setImagepath(station.getImagepath());
                            dbStation.setImagebackcolor(station.getImagebackcolor());
                            dbStation.setFavourites(station.getFavourites());
                            // Only a server value of exactly 1 makes the station active; any other
                            // value makes it inactive.
                            dbStation.setActive(station.getActive() == 1);
                            dbStation.setCityPosition(station.getCityPosition());
                            dbStation.setCountryId(station.getCountryId());

                            // A missing or non-positive city id leaves an existing station's city
                            // unchanged instead of clearing it.
                            if (station.getCityId() != null && station.getCityId() > 0) {
                                dbStation.setCityId(station.getCityId());
                            }

                            // Added once per reply item, so a duplicated station id is listed
                            // twice; the IN delete below is unaffected.
                            dbStationIdListForDeleteChild.add(dbStation.getId());

                            if (station.getStationGenres() != null && station.getStationGenres().size() > 0) {
                                for (StationGenre stationGenre : station.getStationGenres()) {
                                    // Genre link rows get no id here; only the station id, genre
                                    // id and position are set.
                                    dbStationGenre = new iStationGenre();
                                    dbStationGenre.setStationId(dbStation.getId());
                                    dbStationGenre.setGenreId(stationGenre.getGenreId());
                                    dbStationGenre.setPosition(stationGenre.getPosition());
                                    dbIStationGenreList.add(dbStationGenre);
                                }
                            }

                            StationUrl dbStationUrl;
                            if (station.getStationUrls() != null && station.getStationUrls().size() > 0) {
                                for (idu.com.tv.tvturk.rest.model.StationUrl stationUrl : station.getStationUrls()) {
                                    dbStationUrl = new StationUrl();
                                    // URL rows keep the server's id, and every URL from the reply
                                    // is stored as active.
                                    dbStationUrl.setId(stationUrl.getId());
                                    dbStationUrl.setStationId(dbStation.getId());
                                    dbStationUrl.setUrl(stationUrl.getUrl());
                                    dbStationUrl.setReferer(stationUrl.getReferer());
                                    dbStationUrl.setUserAgent(stationUrl.getUseragent());
                                    dbStationUrl.setPattern(stationUrl.getPattern());
                                    dbStationUrl.setStaticPart(stationUrl.getStaticpart());
                                    dbStationUrl.setConnection(stationUrl.getConnection());
                                    dbStationUrl.setRank(stationUrl.getRank());
                                    dbStationUrl.setActive(true);
                                    dbStationUrlList.add(dbStationUrl);
                                }
                            }
                        }
                    }

                    // All stations, old and new, are sorted together with StationNameComparator
                    // and renumbered from zero, so sortOrder is always a gap-free sequence.
                    // Example: three stations sorted into positions 1st, 2nd and 3rd get sortOrder
                    // 0, 1 and 2, whatever numbers they had before.
                    List<idu.com.tv.tvturk.model.Station> stationsForSave = Utils.asValueList(dbStationArrayForUpdate);
                    Collections.sort(stationsForSave, new StationNameComparator());
                    for (int idx = 0; idx < stationsForSave.size(); idx++) {
                        stationsForSave.get(idx).setSortOrder((long)idx);
                    }

                    // Every station is written, including those the reply left unchanged, so their
                    // new sortOrder is saved.
                    stationDao.insertOrReplaceInTx(stationsForSave);

                    if (dbStationIdListForDeleteChild.size() > 0) {
                        iStationGenreDao stationGenreDao =
                                ((MainApplication)getApplication()).getDaoSession().getIStationGenreDao();
                        StationUrlDao stationUrlDao =
                                ((MainApplication)getApplication()).getDaoSession().getStationUrlDao();

                        // Deletes in chunks of at most 800 ids, keeping each IN clause under
                        // SQLite's default limit of 999 bound variables.
                        for (List<Long> part : Utils.chopList(dbStationIdListForDeleteChild, 800)) {
                            stationGenreDao
                                    .queryBuilder()
                                    .where(iStationGenreDao.Properties.StationId.in(part))
                                    .buildDelete()
                                    .executeDeleteWithoutDetachingEntities();

                            stationUrlDao
                                    .queryBuilder()
                                    .where(StationUrlDao.Properties.StationId.in(part))
                                    .buildDelete()
                                    .executeDeleteWithoutDetachingEntities();
                        }

                        // Inserted only after all deletes have finished, so the new rows are not
                        // removed by a later chunk.
                        stationGenreDao.insertInTx(dbIStationGenreList);
                        stationUrlDao.insertInTx(dbStationUrlList);
                    }
                }
                setProgress(100, getText(R.string.synchronize_inprogress));
                // The sync time is stored only after everything is written. Any exception above
                // jumps to the catch and leaves the previous time, so needSynchronize asks for the
                // same changes again next time.
                Utils.setLastSyncMillis(SplashActivity.this, _syncMillis);
                checkDbAndFinish();
            } catch (Exception ex) {
                checkDbAndFinish();
            }
        }

        @Override public void onFailure(Call<List<Station>> call, Throwable t) {
            // A failed station request ends the sync without updating the last sync time.
            setProgress(100, getText(R.string.synchronize_failed));
            checkDbAndFinish();
        }
    }
}
