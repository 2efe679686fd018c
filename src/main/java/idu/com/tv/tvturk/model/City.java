/*
 * Plain holder for one row of the CITY table: CityDao fills it from a cursor and reads it back
 * when binding statements. Every field is a boxed value that may be null.
 */
package idu.com.tv.tvturk.model;

/**
 * Entity mapped to table "CITY".
 */
public class City {
    private Long id;
    private String code;
    private String name;
    private Long countryId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }
}
