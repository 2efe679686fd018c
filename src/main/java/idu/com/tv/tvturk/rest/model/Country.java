/*
 * Holds one country as Gson maps it from the reference data JSON, with id, code and name, and
 * getters only.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    /**
     * A primitive, so an id missing from the JSON reads as 0.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
