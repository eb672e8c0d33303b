package com.brivolin.app.entity;

import java.io.Serializable;

/**
 * 专家团队: the team a disease belongs to; actionUrl is its team-detail address.
 */
public class ExpertteamEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String hospital;
    private String slogan;
    private String actionUrl;

    public String getName() {
        return name;
    }

    public String getHospital() {
        return hospital;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
