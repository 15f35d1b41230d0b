/*
 * Plain holder pairing a group's id and name with the list of child names under it, set and read
 * through setters and getters with no checks.
 */
package ue.ykx.model;

import java.util.List;

public class ChildEntity {
    private String id;
    private String groupName;
    private List<String> childNames;
    public String getId() {
        return id;
    }
    public String getGroupName() {
        return groupName;
    }
    public List<String> getChildNames() {
        return childNames;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setGroupName(String name) {
        this.groupName = name;
    }
    public void setChildNames(List<String> childNames) {
        this.childNames = childNames;
    }
}
