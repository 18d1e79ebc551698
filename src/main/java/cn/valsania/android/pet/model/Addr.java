package cn.valsania.android.pet.model;

/**
 * Area row of the address picker, with the name shown for it.
 */
public class Addr extends Area {
    /**
     * Display name; the area fields come from Area.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
