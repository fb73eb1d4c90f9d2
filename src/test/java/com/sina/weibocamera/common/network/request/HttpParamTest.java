package com.sina.weibocamera.common.network.request;

import static org.junit.Assert.assertEquals;

import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.response.UserShowResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpParamTest {

  @Test
  public void buildsTheTextToSignAndDropsNulls() {
    HttpParam params = new HttpParam();
    params.put("ouid", "1002");
    params.put("count", 21);
    params.put("cursor", -1L);
    params.put("nickname", "旧名");
    params.put("nickname", (String) null);
    params.put("feature", (Object) null);
    // Sorted by name, unencoded: what PushTagManager signs and the server checks.
    assertEquals("count=21&cursor=-1&ouid=1002", HttpParam.build(params));
    // Retrofit refuses a query map with a null value; the dropped names are simply not sent.
    UserShowResponse shown = ApiHolder.getService().getUserShow(params).blockingFirst().data;
    assertEquals("1002", shown.user.id);
  }
}
