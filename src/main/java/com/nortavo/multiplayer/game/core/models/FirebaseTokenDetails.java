/*
 * Holds the local record of a messaging token: the token, whether the server has it, when it was
 * last updated and which uid it belongs to. FirebaseMessageService builds and updates it and saves
 * it through AppPreferences.
 */
package com.nortavo.multiplayer.game.core.models;

import androidx.annotation.NonNull;

public class FirebaseTokenDetails {
    String token;
    boolean updatedAtServer;
    long updateTime;
    String uId;
    /**
     * Starts token and uId as empty strings rather than null, so isEmpty and equals can be called
     * on them directly; updatedAtServer starts false and updateTime starts at 0.
     */
    public FirebaseTokenDetails() {
        token="";
        uId="";
    }

    public FirebaseTokenDetails(String token, boolean updatedAtServer, long updateTime,String uId) {
        this.token = token;
        this.updatedAtServer = updatedAtServer;
        this.updateTime = updateTime;
        this.uId=uId;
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

    @NonNull
    @Override
    public String toString() {
        // uId is not printed.
        return "FirebaseTokenDetails{" +
                "token='" + token + '\'' +
                ", updatedAtServer=" + updatedAtServer +
                ", updateTime=" + updateTime +
                '}';
    }


}
