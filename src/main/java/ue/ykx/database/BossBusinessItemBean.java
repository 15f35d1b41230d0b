/*
 * Plain holder pairing a RoleAppPermission code with an int image_url, a name and an id.
 */
package ue.ykx.database;

import ue.core.bas.entity.RoleAppPermission;

public class BossBusinessItemBean {
    public RoleAppPermission.Code code;
    public int image_url;
    public String name;
    public int id;
}
