/*
 * Carries a token string, the owning user id, whether it has been updated at the server and an
 * update time, through public fields mirrored by getters and setters.
 */
package com.google.android.gms.model;

public class FirebaseTokenDetails {
    public String token ="";
    public String uId ="";
    public boolean updatedAtServer;
    public long updateTime;

    public FirebaseTokenDetails() {
    }
    /**
     * Arguments arrive as token, flag, time and then uId, not in field order; the no-argument
     * constructor leaves token and uId empty, the flag false and the time zero.
     */
    public FirebaseTokenDetails(String token,boolean updatedAtServer, long updateTime,  String uId) {
        this.token = token;
        this.updatedAtServer = updatedAtServer;
        this.updateTime=updateTime;
        this.uId = uId;
    }

    @Override
    public String toString() {
        // The user id is left out of this text.
        return "FirebaseTokenDetails{" +
                "token='" + token + '\'' +
                ", updatedAtServer=" + updatedAtServer +
                ", updateTime=" + updateTime +
                '}';
    }

    public String getToken() {
        return token;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getuId() {
        return uId;
    }

    public boolean isUpdatedAtServer() {
        return updatedAtServer;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdatedAtServer(boolean updatedAtServer) {
        this.updatedAtServer = updatedAtServer;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
