package cc.calraria.asensetek.SpectrumGenius;

/**
 * A database entity for table "PARAMETER": one parameter range of a filter. name holds a
 * S.ParameterConfigs key such as "CCT"; a value passes when it lies between min and max.
 */
public class Parameter {

    private Long id;
    private Boolean active;
    private Float max;
    private Float min;
    private String name;
    private Long filterId;

    public Parameter(Long id, Boolean active, Float max, Float min, String name, Long filterId) {
        this.id = id;
        this.active = active;
        this.max = max;
        this.min = min;
        this.name = name;
        this.filterId = filterId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Float getMax() {
        return max;
    }

    public void setMax(Float max) {
        this.max = max;
    }

    public Float getMin() {
        return min;
    }

    public void setMin(Float min) {
        this.min = min;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

}
