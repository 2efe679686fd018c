package idu.com.tv.tvturk.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson object holding one stream URL of a station; the field names follow the SerializedName keys,
 * not the Java names.
 */
public class StationUrl {

    /**
     * A boxed Long, so a missing id reads as null, unlike the short fields below.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("referer")
    @Expose
    private String referer;
    /**
     * The JSON key is all lowercase useragent, with no separator.
     */
    @SerializedName("useragent")
    @Expose
    private String useragent;
    @SerializedName("pattern")
    @Expose
    private String pattern;
    /**
     * The JSON key is all lowercase staticpart, with no separator.
     */
    @SerializedName("staticpart")
    @Expose
    private String staticpart;
    /**
     * connection and rank are primitive shorts, so a missing JSON field reads as 0, not null, and
     * 0 cannot be told apart from an explicit zero.
     */
    @SerializedName("connection")
    @Expose
    private short connection;
    /**
     * A JSON value outside the short range of -32768 to 32767 cannot be stored here.
     */
    @SerializedName("rank")
    @Expose
    private short rank;

    /**
     * 
     * @return
     *     The id
     */
    public Long getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 
     * @return
     *     The referer
     */
    public String getReferer() {
        return referer;
    }

    /**
     * 
     * @param referer
     *     The referer
     */
    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * 
     * @return
     *     The useragent
     */
    public String getUseragent() {
        return useragent;
    }

    /**
     * 
     * @param useragent
     *     The useragent
     */
    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    /**
     * 
     * @return
     *     The pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * 
     * @param pattern
     *     The pattern
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * 
     * @return
     *     The staticpart
     */
    public String getStaticpart() {
        return staticpart;
    }

    /**
     * 
     * @param staticpart
     *     The staticpart
     */
    public void setStaticpart(String staticpart) {
        this.staticpart = staticpart;
    }

    /**
     * 
     * @return
     *     The connection
     */
    public short getConnection() {
        return connection;
    }

    /**
     * 
     * @param connection
     *     The connection
     */
    public void setConnection(short connection) {
        this.connection = connection;
    }

    /**
     * 
     * @return
     *     The rank
     */
    public short getRank() {
        return rank;
    }

    /**
     * 
     * @param rank
     *     The rank
     */
    public void setRank(short rank) {
        this.rank = rank;
    }

}
