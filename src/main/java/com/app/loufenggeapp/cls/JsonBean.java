package com.app.loufenggeapp.cls;

/**
 * A province of the city picker; CityBean is one of its cities.
 */
public class JsonBean {
    private final String id;
    private final String name;

    public JsonBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The picker shows an item's name.
     */
    @Override
    public String toString() {
        return name;
    }

    public static class CityBean extends JsonBean {
        public CityBean(String id, String name) {
            super(id, name);
        }
    }
}
