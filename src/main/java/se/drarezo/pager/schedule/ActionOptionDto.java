package se.drarezo.pager.schedule;

/**
 * A menu option of an action. A type "rpc:METHOD" makes it call METHOD with action as context.
 */
public class ActionOptionDto {

    private String text;
    private String icon;
    private String action;
    private String type;
    private ActionOptionDto[] options;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ActionOptionDto[] getOptions() {
        return options;
    }

    public void setOptions(ActionOptionDto[] options) {
        this.options = options;
    }
}
