package se.drarezo.pager.schedule;

/**
 * A part (shift) of the schedule, as PL_GET_PARTS and PL_GET_ACTIONS "activeParts" list it.
 */
public class PartDto {

    private final int id;
    private final String name;

    public PartDto(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
