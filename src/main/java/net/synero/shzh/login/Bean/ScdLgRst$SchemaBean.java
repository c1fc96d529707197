/*
 * Describes each column of a login result as text, one String field per key, with a getter and
 * setter for each. Every field is a String, including id and depid, which are ints in the matching
 * data bean. Unlike that bean it does not implement Serializable. It adds poptype and menuid,
 * which have no counterpart in the data bean.
 */
package net.synero.shzh.login.Bean;

public class ScdLgRst$SchemaBean {
    private String poptype;
    private String area_name;
    private String menuid;
    private String roleids;
    private String area_code;
    /**
     * A String, so reading it as a number needs an explicit parse by the caller.
     */
    private String depid;
    private String name;
    private String id;
    private String username;

    public String getArea_code() {
        return area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getDepid() {
        return depid;
    }

    public String getId() {
        return id;
    }

    public String getMenuid() {
        return menuid;
    }

    public String getName() {
        return name;
    }

    public String getPoptype() {
        return poptype;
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

    public void setDepid(String depid) {
        this.depid = depid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoptype(String poptype) {
        this.poptype = poptype;
    }

    public void setRoleids(String roleids) {
        this.roleids = roleids;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
