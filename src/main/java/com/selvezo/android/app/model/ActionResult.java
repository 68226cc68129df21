/*
 * Carries the result of a user action as Jackson reads it from JSON: ids for the affected look,
 * tag, garment and link as strings, a username, the user, and any achievements awarded. Unknown
 * keys are skipped, and the underscored accessor names make Jackson map JSON keys with the same
 * underscores.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionResult {

    private String username;

    private String look_id;

    private String tag_id;

    private String garment_id;

    private String link_id;

    private User user;

    /**
     * Stays null when the JSON has no achievements entry.
     */
    private AchievementSet achievements;

    public AchievementSet getAchievements() {

        return achievements;
    }

    public void setAchievements(AchievementSet achievements) {

        this.achievements = achievements;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLook_id() {
        return look_id;
    }

    public void setLook_id(String look_id) {
        this.look_id = look_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getGarment_id() {
        return garment_id;
    }

    public void setGarment_id(String garment_id) {
        this.garment_id = garment_id;
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
