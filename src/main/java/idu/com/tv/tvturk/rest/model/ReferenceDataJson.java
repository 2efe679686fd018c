/*
 * Gathers the four lists of the reference data response (configurations, countries, cities and
 * genres) into one Gson-mapped object. Each getter returns its list field directly, so callers see
 * the same list Gson built.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferenceDataJson {

    /**
     * Gson leaves a list null when its key is absent from the JSON, so callers must check before
     * iterating.
     */
    @SerializedName("configurations")
    @Expose
    private List<Configuration> configurations;
    @SerializedName("countries")
    @Expose
    private List<Country> countries;
    @SerializedName("cities")
    @Expose
    private List<City> cities;
    @SerializedName("genres")
    @Expose
    private List<Genre> genres;

    public List<Configuration> getConfigurations() {
        return configurations;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public List<City> getCities() {
        return cities;
    }

    public List<Genre> getGenres() {
        return genres;
    }

}
