package com.brivolin.app.entity;

/**
 * 登录用户: the token the login reply carries.
 */
public class UserEntity {

    private String token;

    public String getToken() {
        return token;
    }
}
