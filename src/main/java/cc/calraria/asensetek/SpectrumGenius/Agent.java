package cc.calraria.asensetek.SpectrumGenius;

/**
 * A database entity for table "AGENT": a named agent (the user) that trials can refer to.
 */
public class Agent {

    private Long id;
    private String name;

    public Agent(Long id, String name) {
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
