/*
 * Serializable holder for one user's login record: numeric id and department id, name, username,
 * role ids kept as one string, and area code and name, each exposed through a plain getter and
 * setter.
 */
package net.synero.shzh.login.Bean;

import java.io.Serializable;

public class ScdLgRst$DataBean implements Serializable {
    /**
     * Fixed so that a serialized copy stays readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String username;
    /**
     * Kept as an int here, while the schema bean holds the same key as a String.
     */
    private int depid;
    /**
     * A single string, not a list; any splitting into separate ids is left to callers.
     */
    private String roleids;
    private String area_code;
    private String area_name;

    public String getArea_code() {
        return area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public int getDepid() {
        return depid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoleids() {
        return roleids;
    }

    public String getUsername() {
        return username;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setDepid(int depid) {
        this.depid = depid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoleids(String roleids) {
        this.roleids = roleids;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
