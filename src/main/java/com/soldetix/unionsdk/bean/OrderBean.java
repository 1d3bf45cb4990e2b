/*
 * Holds the order details sent along with a reward video ad. MainActivity fills the order id,
 * notify URL, player id and server id, and leaves uid and tgid null.
 */
package com.soldetix.unionsdk.bean;

public class OrderBean {
    private String player_id;     //角色id
    private String cp_order_id;   //游戏订单号
    private String notify_url;    //回调地址
    private String server_id;     //服务器id
    private String uid;           //登录返回的UID
    private String tgid;

    /**
     * The getters and setters return and store values exactly as given, with no checks.
     */
    public String getCp_order_id() {
        return cp_order_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getTgid() {
        return tgid;
    }

    public String getUid() {
        return uid;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Builds a one-line dump of all six fields, each wrapped in single quotes; an unset field
     * prints as null, e.g. uid='null'.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "player_id='" + player_id + '\'' +
                ", cp_order_id='" + cp_order_id + '\'' +
                ", notify_url='" + notify_url + '\'' +
                ", server_id='" + server_id + '\'' +
                ", uid='" + uid + '\'' +
                ", tgid='" + tgid + '\'' +
                '}';
    }
}
