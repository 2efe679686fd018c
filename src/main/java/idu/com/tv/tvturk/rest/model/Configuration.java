/*
 * Holds one key/value entry of the reference data's configurations list, mapped by Gson and read
 * through getters only.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configuration {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
