/*
 * What GdInit.gameLogin returns to the game: status 1 on any failure, or the server's user fields
 * with status left at its default 0. The same object becomes GdInit.userInfoBean, whose uid is
 * appended to purchase and role log requests.
 */
package com.soldetix.init.bean;

/**
 * sdk服务器验证登录后返回的用户信息: status 0为成功
 */
public class UserInfoBean {
    /**
     * A new object reads 0. GdInit sets 1 when a login fails.
     */
    private int status;
    private int uid;
    private String uname;
    private String token;
    private long failTime;
    private int fcm;
    private int gid;
    private long time;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getFailTime() {
        return failTime;
    }

    public void setFailTime(long failTime) {
        this.failTime = failTime;
    }

    public int getFcm() {
        return fcm;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
