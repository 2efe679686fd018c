/*
 * Holds one genre of the reference data as Gson maps it from JSON, including two colour strings
 * taken from backcolor and forecolor; nothing here checks their format.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Genre {

    /**
     * A primitive, so an id missing from the JSON reads as 0 rather than null.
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
    @SerializedName("backcolor")
    @Expose
    private String backcolor;
    @SerializedName("forecolor")
    @Expose
    private String forecolor;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getBackcolor() {
        return backcolor;
    }

    public String getForecolor() {
        return forecolor;
    }

}
