/*
 * Plain holder for one COUNTRY row that CountryDao reads from cursors and binds into statements;
 * an id left null is filled in by CountryDao after insert.
 */
package idu.com.tv.tvturk.model;

/**
 * Entity mapped to table "COUNTRY".
 */
public class Country {
    private Long id;
    private String code;
    private String name;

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
}
