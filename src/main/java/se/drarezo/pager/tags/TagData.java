package se.drarezo.pager.tags;

/**
 * One action tag from the server's tag database. Subclasses hold the action's data and print
 * themselves for the tag list.
 */
public class TagData {
    private String id;
    private String actionType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
