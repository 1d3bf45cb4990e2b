/*
 * Collects the game's order details and turns them into a URL-encoded query fragment for the SDK
 * server's purchase request. It then receives the server-issued order id, and the same object is
 * handed to the channel payment. Of the order fields, only callback and amount can be read back,
 * besides orderId.
 */
package com.soldetix.init.bean;

import static com.soldetix.init.GdInit.urlEncode;

/**
 * 游戏发起支付的订单信息, orderId由sdk服务器下单后生成
 */
public class PurchaseBean {
    private String goodsName;   //商品名称
    private String goodsId;     //商品id
    private String callback;    //透传参数
    private String playerId;    //角色id
    private String playerName;  //角色名
    /**
     * Sent as a raw integer without encoding; no range check is made here.
     */
    private int amount;         //金额(分)
    private String serverId;    //服务器id
    private String serverName;  //服务器名
    private String level;       //角色等级
    private String vipLevel;    //vip等级
    /**
     * Null until GdInit.gamePurchase sets it from the server's order_id. It is not part of
     * getPostData.
     */
    private String orderId;     //sdk订单号

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 下单接口的参数, 以&开头, 追加在公共参数之后
     */
    public String getPostData() {
        // Each string is URL-encoded, and null is sent as an empty value. For example, goodsName
        // "60 gems" becomes "&goods_name=60+gems", and an unset amount sends "&amount=0".
        return "&goods_name=" + urlEncode(goodsName) +
                "&goods_id=" + urlEncode(goodsId) +
                "&callback=" + urlEncode(callback) +
                "&player_id=" + urlEncode(playerId) +
                "&player_name=" + urlEncode(playerName) +
                "&amount=" + amount +
                "&server_id=" + urlEncode(serverId) +
                "&server_name=" + urlEncode(serverName) +
                "&level=" + urlEncode(level) +
                "&vip_level=" + urlEncode(vipLevel);
    }

    @Override
    public String toString() {
        // Lists every field unencoded. GdInit.gamePurchase logs this string when a purchase
        // starts.
        return "PurchaseBean{" +
                "goodsName='" + goodsName + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", callback='" + callback + '\'' +
                ", playerId='" + playerId + '\'' +
                ", playerName='" + playerName + '\'' +
                ", amount=" + amount +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", level='" + level + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
