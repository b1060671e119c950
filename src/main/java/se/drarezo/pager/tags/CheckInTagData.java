/*
 * A check-in action tag that holds its target's id and header. toString prints the header and
 * serial for the tag list, and an unset header prints as "null".
 */
package se.drarezo.pager.tags;

public class CheckInTagData extends TagData {
    private String targetId;
    private String targetHeader;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetHeader(String targetHeader) {
        this.targetHeader = targetHeader;
    }

    @Override
    public String toString() {
        return "Check-in: " + targetHeader + " S/N:" + getId();
    }
}
