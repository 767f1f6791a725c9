/*
 * Read-only pair holding an agent type id and its display name.
 */
package com.pelrifen.health.bean;

public class AgentType {
    private String typeid;
    private String typename;

    public String getTypeid() {
        return typeid;
    }

    public String getTypename() {
        return typename;
    }
}
