/*
 * Holds one station as Gson maps it from the web service JSON: its identity and display data, the
 * city and country it belongs to, and nested lists of genre links and stream URLs. Only fields
 * marked @Expose are bound, and the class offers getters only, so an instance is read after
 * parsing and never changed here.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Station {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("imagepath")
    @Expose
    private String imagepath;
    @SerializedName("imagebackcolor")
    @Expose
    private String imagebackcolor;
    /**
     * The Long fields stay null when the JSON omits them or sends null, so a caller unboxing them
     * to long must guard against that.
     */
    @SerializedName("favourites")
    @Expose
    private Long favourites;
    /**
     * Declared as an int rather than a boolean, so the JSON carries it as a number, and an absent
     * value reads as 0.
     */
    @SerializedName("active")
    @Expose
    private int active;
    @SerializedName("city_position")
    @Expose
    private Long cityPosition;
    @SerializedName("country_id")
    @Expose
    private Long countryId;
    @SerializedName("city_id")
    @Expose
    private Long cityId;
    /**
     * Both nested lists are null, not empty, when the JSON has no such key.
     */
    @SerializedName("station_genres")
    @Expose
    private List<StationGenre> stationGenres;
    @SerializedName("station_urls")
    @Expose
    private List<StationUrl> stationUrls;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getImagepath() {
        return imagepath;
    }

    public String getImagebackcolor() {
        return imagebackcolor;
    }

    public Long getFavourites() {
        return favourites;
    }

    public int getActive() {
        return active;
    }

    public Long getCityPosition() {
        return cityPosition;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Long getCityId() {
        return cityId;
    }

    public List<StationGenre> getStationGenres() {
        return stationGenres;
    }

    public List<StationUrl> getStationUrls() {
        return stationUrls;
    }

}
