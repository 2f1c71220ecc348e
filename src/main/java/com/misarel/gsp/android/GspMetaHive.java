/*
 * Keeps the game's app id and the server and user the game last reported, as plain mutable fields.
 * The shared instance is the one the basic environment holds.
 */
package com.misarel.gsp.android;

/**
 * Holds the game's app id, server and logged-in user.
 */
public class GspMetaHive {
    private final String gspAppId;
    private String zoneId;
    private String serverId;
    private String serverName;
    private String gameUserId;
    private String pid;
    private String userId;
    private String platformName;
    private String platformZone;
    private String extra;

    /**
     * The environment argument is not kept; only the app id is stored.
     */
    public GspMetaHive(BasicEnvironment environment, String gspAppId) {
        this.gspAppId = gspAppId;
    }

    /**
     * Delegates to BasicEnvironment.getInstance(), so the environment must have been created
     * first; EnvironmentTest shows it throws otherwise.
     */
    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }

    public void setGameServer(String zoneId, String serverId, String serverName) {
        this.zoneId = zoneId;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public void setGameUserId(String uid, String pid, String userId, String platformName, String platformZone, String extra) {
        this.gameUserId = uid;
        this.pid = pid;
        this.userId = userId;
        this.platformName = platformName;
        this.platformZone = platformZone;
        this.extra = extra;
    }

    /**
     * Only the user id and extra change; pid, userId and the platform fields keep their earlier
     * values.
     */
    public void setGameUserId(String uid, String extra) {
        this.gameUserId = uid;
        this.extra = extra;
    }

    public String getGameUserId() {
        return gameUserId;
    }
}
