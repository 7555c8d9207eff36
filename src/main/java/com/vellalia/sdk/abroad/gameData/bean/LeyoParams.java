/*
 * Holds four public parameter strings from the server. They are set once in the constructor and
 * are exposed only through getters, with no setters.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Public parameters configured on the server.
 */
public class LeyoParams {
    private String param;
    private String information;
    private String qq;
    private String email;

    public LeyoParams(String param, String information, String qq, String email) {
        this.param = param;
        this.information = information;
        this.qq = qq;
        this.email = email;
    }

    public String getParam() {
        return param;
    }

    public String getInformation() {
        return information;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }
}
