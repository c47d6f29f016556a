// Stand-in for audiovisualizer (com.gauravk.audiovisualizer): how fast a visualizer follows the sound.
package com.gauravk.audiovisualizer.model;

public enum AnimSpeed {
    SLOW, MEDIUM, FAST
}
