package com.sina.weibocamera.camerakit.manager.publish;

/**
 * The upload server's answer to one section. The answer to the section that completes the file
 * carries the stored video's objectId and the id (mid) of the status made from it.
 */
public class SectionResult {
    public boolean succeeded;
    public String objectId;
    public String mid;
}
