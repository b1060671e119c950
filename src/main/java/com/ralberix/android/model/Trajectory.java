/*
 * Read-only holder for a named path of 3D vertices with an id; Model fills a list of these from
 * trajectories.json through ParseJSON.parseList.
 */
package com.ralberix.android.model;

import java.util.List;

public class Trajectory {


    private long id;
    private List<Coordinate3D> vertices;
    private String name;

    public long getId() {
        return id;
    }

    public List<Coordinate3D> getVertices() {
        return vertices;
    }


    public String getName() { return name; }

}
