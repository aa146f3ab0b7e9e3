// Stand-in for the FaceUnity effect description (the FaceUnity SDK is not served): it only carries
// what the app hands to the renderer stand-in, com.faceunity.CameraRenderer.
package com.faceunity.entity;

public class Effect {
    private final String bundleName;
    private final int iconId;
    private final String path;
    private final int maxFace;
    private final int effectType;
    private final int description;

    public Effect(String bundleName, int iconId, String path, int maxFace, int effectType, int description) {
        this.bundleName = bundleName;
        this.iconId = iconId;
        this.path = path;
        this.maxFace = maxFace;
        this.effectType = effectType;
        this.description = description;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getPath() {
        return path;
    }

    public int getMaxFace() {
        return maxFace;
    }
}
