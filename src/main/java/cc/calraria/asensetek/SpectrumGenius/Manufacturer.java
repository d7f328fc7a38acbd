package cc.calraria.asensetek.SpectrumGenius;

/**
 * A database entity for table "MANUFACTURER": a named manufacturer that products can refer to.
 */
public class Manufacturer {

    private Long id;
    private String name;

    public Manufacturer(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
