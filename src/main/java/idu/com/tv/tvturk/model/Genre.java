/*
 * Plain holder for one GENRE row, filled and read by GenreDao. Every field may be null, and
 * GenreNameComparator sorts genres with a null name after named ones.
 */
package idu.com.tv.tvturk.model;

/**
 * Entity mapped to table "GENRE".
 */
public class Genre {
    private Long id;
    private String code;
    private String name;
    /**
     * Both colour fields are kept as free text; nothing here checks their format.
     */
    private String backcolor;
    private String forecolor;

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

    public String getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(String backcolor) {
        this.backcolor = backcolor;
    }

    public String getForecolor() {
        return forecolor;
    }

    public void setForecolor(String forecolor) {
        this.forecolor = forecolor;
    }
}
