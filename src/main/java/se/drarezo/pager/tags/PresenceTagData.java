/*
 * A TagData with one extra string field, which toString prints ahead of the value of getId().
 */
package se.drarezo.pager.tags;

public class PresenceTagData extends TagData {
    private String fieldIdValue;

    public String getFieldIdValue() {
        return fieldIdValue;
    }

    public void setFieldIdValue(String fieldIdValue) {
        this.fieldIdValue = fieldIdValue;
    }

    @Override
    public String toString() {
        return "Presence: " + fieldIdValue + " S/N:" + getId();
    }
}
