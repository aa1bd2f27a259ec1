package com.telririx.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit interface reaches the backend stand-in at the host the app names, through
 * the hosts-file and trust-store settings, and a request signed with NativeUtils is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiAskServiceTest {

    @Test
    public void appReachesItsBackendAndSignsAGuestOrder() throws Exception {
        ApiAskService api = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(RuntimeEnvironment.getApplication()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build()
                .create(ApiAskService.class);
        ProjectInfoBean project = api.appInfo("cc.idphoto.ai.app").execute().body();
        assertEquals("https://backend.example/", project.getData().getBaseUrl());

        String timestamp = System.currentTimeMillis() / 1000 + "";
        Map<String, Object> fields = new HashMap<>();
        fields.put("type", 8);
        fields.put("keyId", "1");
        fields.put("source", "AI证件照OP");
        fields.put("sys", "android");
        fields.put("timestamp", timestamp);
        fields.put("state", NativeUtils.getProjectState("photo-test", timestamp));
        fields.put("codeId", "photo-test");
        CreateOrderBean order = api.createOrder("cc.idphoto.ai.app", fields).execute().body();
        assertEquals(0, order.getStateCode());
        assertTrue(order.getData().getNo().startsWith("T"));
    }
}
