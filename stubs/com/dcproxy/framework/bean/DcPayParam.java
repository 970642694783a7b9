/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.bean;

/** A payment the game asks for. price is in yuan. */
public class DcPayParam {
    private int price;
    private String productId;
    private String productName;
    private String serverId;
    private String roleId;
    private String roleName;
    private String extension;
    private String orderID;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
