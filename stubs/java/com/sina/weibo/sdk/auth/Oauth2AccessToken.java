// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): a stored Weibo access token.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
