/*
 * Collects role data from the game and builds the query fragment that GdInit.gameLog posts to the
 * server as "roleLog". The fragment sits after the common prefix and before the uid. The class has
 * setters only, so data leaves the object only through getPostData and toString.
 */
package com.soldetix.init.bean;

import static com.soldetix.init.GdInit.urlEncode;

/**
 * 游戏上报的角色日志
 */
public class ReportingLogBean {
    /**
     * Sent as a plain number; its values are not interpreted here.
     */
    private int type;           //上报类型
    private String playerId;    //角色id
    private String playerName;  //角色名
    private String serverId;    //服务器id
    private int firstAmount;    //首充金额
    private int totalAmount;    //累计充值
    private String level;       //角色等级
    private int power;          //战力
    private String serverName;  //服务器名
    /**
     * Held as a long and sent as plain decimal digits without encoding.
     */
    private long playerTime;    //角色创建时间
    private String vipLevel;    //vip等级
    private int onlineSecond;   //在线时长(秒)
    /**
     * The field is spelled roleOnlieTime, but getPostData sends it under the key role_online_time.
     */
    private int roleOnlieTime;  //角色在线时间

    public void setType(int type) {
        this.type = type;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setFirstAmount(int firstAmount) {
        this.firstAmount = firstAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setPlayerTime(long playerTime) {
        this.playerTime = playerTime;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setOnlineSecond(int onlineSecond) {
        this.onlineSecond = onlineSecond;
    }

    public void setRoleOnlieTime(int roleOnlieTime) {
        this.roleOnlieTime = roleOnlieTime;
    }

    /**
     * 日志接口的参数, 以&开头, 追加在公共参数之后
     */
    public String getPostData() {
        // Numbers are appended raw and strings are URL-encoded, with null strings sent empty. For
        // example, type 2, level "10" and unset power give "&type=2...&level=10&power=0...".
        return "&type=" + type +
                "&player_id=" + urlEncode(playerId) +
                "&player_name=" + urlEncode(playerName) +
                "&server_id=" + urlEncode(serverId) +
                "&first_amount=" + firstAmount +
                "&total_amount=" + totalAmount +
                "&level=" + urlEncode(level) +
                "&power=" + power +
                "&server_name=" + urlEncode(serverName) +
                "&player_time=" + playerTime +
                "&vip_level=" + urlEncode(vipLevel) +
                "&online_second=" + onlineSecond +
                "&role_online_time=" + roleOnlieTime;
    }

    @Override
    public String toString() {
        // Unencoded dump for logging. The names follow the Java fields, not the request keys.
        return "ReportingLogBean{" +
                "type=" + type +
                ", playerId='" + playerId + '\'' +
                ", playerName='" + playerName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", firstAmount=" + firstAmount +
                ", totalAmount=" + totalAmount +
                ", level='" + level + '\'' +
                ", power=" + power +
                ", serverName='" + serverName + '\'' +
                ", playerTime=" + playerTime +
                ", vipLevel='" + vipLevel + '\'' +
                ", onlineSecond=" + onlineSecond +
                ", roleOnlieTime=" + roleOnlieTime +
                '}';
    }
}
