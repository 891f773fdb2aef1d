/*
 * Holds the account the app keeps: its id, token, name, phone, password, sex and avatar. Gson and
 * Java serialization both work on the fields, so a stored copy and a server answer share one
 * shape. The getters and setters read and write the fields as they are.
 */
package com.p.keepfit.model;

import java.io.Serializable;

/**
 * The logged-in user as stored and as api/userInfo answers it; userId "0" is nobody.
 */
public class UserInfo implements Serializable {
    /**
     * The initializer also applies when Gson parses an answer that has no userId, because Gson
     * calls the no-arg constructor when one exists.
     */
    private String userId = "0";
    private String token;
    private String username;
    private String mobile;
    private String password;
    /**
     * Sex has a setter but no getter; Gson still reads and writes it through the field.
     */
    private int sex;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
