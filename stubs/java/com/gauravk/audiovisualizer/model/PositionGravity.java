// Stand-in for audiovisualizer (com.gauravk.audiovisualizer): which edge a visualizer's bars grow from.
package com.gauravk.audiovisualizer.model;

public enum PositionGravity {
    TOP, BOTTOM
}
