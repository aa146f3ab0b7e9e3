// Stand-in for the FaceUnity renderer and the camera behind the preview (a renderer and a camera
// device are not rebuilt here). It keeps the effects, filter, avatar parameters and text that the
// camera screen gives it; a recording writes a short placeholder clip to the path the app gives.
package com.faceunity;

import com.faceunity.entity.Effect;
import com.faceunity.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class CameraRenderer {
    private Effect avatarEffect;
    private Map<String, Float> avatarParams = Collections.emptyMap();
    private Effect livePhotoEffect;
    private Effect backgroundEffect;
    private int filterStyle;
    private String text;
    private boolean frontCamera = true;
    private String recordingPath;

    public void setAvatar(Effect effect, Map<String, Float> params) {
        avatarEffect = effect;
        avatarParams = params;
        livePhotoEffect = null;
    }

    public void setLivePhoto(Effect effect) {
        livePhotoEffect = effect;
        avatarEffect = null;
    }

    public void setBackground(Effect effect) {
        backgroundEffect = effect;
    }

    public void setFilterStyle(int style) {
        filterStyle = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isRecording() {
        return recordingPath != null;
    }

    public void startRecording(String path) {
        recordingPath = path;
    }

    /** Ends the recording and returns the path of the clip it wrote. */
    public String stopRecording() throws IOException {
        File clip = new File(recordingPath);
        recordingPath = null;
        clip.getParentFile().mkdirs();
        FileUtils.copyFile(CameraRenderer.class.getResourceAsStream("placeholder_clip.mp4"), clip);
        return clip.getAbsolutePath();
    }

    public Effect getAvatarEffect() {
        return avatarEffect;
    }

    public Map<String, Float> getAvatarParams() {
        return avatarParams;
    }

    public Effect getLivePhotoEffect() {
        return livePhotoEffect;
    }

    public Effect getBackgroundEffect() {
        return backgroundEffect;
    }

    public int getFilterStyle() {
        return filterStyle;
    }

    public String getText() {
        return text;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
