/*
 * Mutable holder for seven text fields describing what a station is playing; each starts empty and
 * clear() resets them all.
 */
package idu.com.tv.tvturk.service;

public class StationMetadata {

    /**
     * Fields default to empty strings, and setters store whatever they are given, including null.
     */
    private String _bitrate = "";
    private String _name = "";
    private String _url = "";
    private String _genre = "";
    private String _artist = "";
    private String _song = "";
    private String _show = "";

    public void setBitrate(String bitrate){
        _bitrate = bitrate;
    }

    public String getBitrate(){
        return _bitrate;
    }

    public void setName(String name){
        _name = name;
    }

    public String getName(){
        return _name;
    }

    public void setUrl(String url){
        _url = url;
    }

    public String getUrl(){
        return _url;
    }

    public void setGenre(String genre){
        _genre = genre;
    }

    public String getGenre(){
        return _genre;
    }

    public void setArtist(String artist){
        _artist = artist;
    }

    public String getArtist(){
        return _artist;
    }

    public void setSong(String song){
        _song = song;
    }

    public String getSong(){
        return _song;
    }

    public void setShow(String show){
        _show = show;
    }

    public String getShow(){
        return _show;
    }

    /**
     * Resets every field to an empty string, the same state as a new instance.
     */
    public void clear(){
        _bitrate = "";
        _name = "";
        _url = "";
        _genre = "";
        _artist = "";
        _song = "";
        _show = "";
    }

}
