package com.otaliastudios.cameraview;

/** Stand-in for cameraview 1.x Audio (the served 2.7 moved it): whether recordings take sound. */
public enum Audio {
    OFF, ON
}
