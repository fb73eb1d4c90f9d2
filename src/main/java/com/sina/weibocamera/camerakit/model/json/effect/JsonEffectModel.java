package com.sina.weibocamera.camerakit.model.json.effect;

import java.io.Serializable;

public class JsonEffectModel implements Serializable {
    public JsonEffect dynamicsticker;
}
