// Stand-in for the FaceUnity effect description (the FaceUnity SDK is not served): it carries the
// bundle that the app hands to the renderer stand-in, com.faceunity.CameraRenderer.
package com.faceunity.entity;

public class Effect {
    private final String bundleName;
    private final String path;
    private final int maxFace;

    public Effect(String bundleName, int iconId, String path, int maxFace, int effectType, int description) {
        this.bundleName = bundleName;
        this.path = path;
        this.maxFace = maxFace;
    }

    public String getBundleName() {
        return bundleName;
    }
}
