/*
 * A login action tag that carries a username and password. When it is scanned, TagViewer sends
 * both to PagerService as a LOGIN menu command.
 */
package se.drarezo.pager.tags;

public class UserTagData extends TagData {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // The password is not shown.
        return "User: " + username + " S/N:" + getId();
    }
}
