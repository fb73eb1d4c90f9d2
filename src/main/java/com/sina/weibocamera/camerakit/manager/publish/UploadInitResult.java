package com.sina.weibocamera.camerakit.manager.publish;

/**
 * The upload server's answer to an upload start: the token naming the upload and the section
 * size in KB.
 */
public class UploadInitResult {
    public String fileToken;
    public int sectionSize;
}
