/*
 * Holds one city as Gson maps it from the reference data JSON, with getters only and no setters.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A boxed Long, so an absent or null country_id stays null, while the primitive id defaults to
     * 0.
     */
    @SerializedName("country_id")
    @Expose
    private Long countryId;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Long getCountryId() {
        return countryId;
    }

}
