/*
 * Gson data class for one genre entry of a station in the REST payload, reading genre_id and
 * position into nullable Long fields, so a JSON value that is absent or null stays null.
 */
package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationGenre {

    @SerializedName("genre_id")
    @Expose
    private Long genreId;
    @SerializedName("position")
    @Expose
    private Long position;

    /**
     * 
     * @return
     *     The genreId
     */
    public Long getGenreId() {
        return genreId;
    }

    /**
     * 
     * @param genreId
     *     The genre_id
     */
    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    /**
     * 
     * @return
     *     The position
     */
    public Long getPosition() {
        return position;
    }

    /**
     * 
     * @param position
     *     The position
     */
    public void setPosition(Long position) {
        this.position = position;
    }

}
