/*
 * Carries the settings of one chat: region, language, title and theme as strings, plus three
 * integer limits, each with a getter and a setter. No method checks values, so the setters accept
 * null strings, negative counts or zero as given.
 */
package app.videochat.model;

public class ChatSettings {
    public String region;
    public String language;
    public String title;
    /**
     * Stays 0 until setPriority is called, as maxUsers and minAge stay 0 until their own setters
     * run.
     */
    public int priority;
    public String theme;
    public int maxUsers;
    public int minAge;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

    public int getPriority() {
        return priority;
    }
    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }
    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }
    public int getMaxUsers() {
        return maxUsers;
    }
    public int getMinAge() {
        return minAge;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }
}
