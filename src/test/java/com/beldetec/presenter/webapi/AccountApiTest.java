package com.beldetec.presenter.webapi;

import com.beldetec.TestServer;
import com.beldetec.bean.BusinessCategoryBean;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's own API classes against the replacement server: sign-up, the one-time code and the
 * business types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private final List<Object> answers = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final ApiResponseListener<Object> listener = new ApiResponseListener<Object>() {
        @Override
        public void onSuccess(Object object) {
            answers.add(object);
        }

        @Override
        public void onFailure(String errorMessage) {
            failures.add(errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private String signUp(String phone) throws Exception {
        HashMap<String, String> param = new HashMap<>();
        param.put("phone_number", phone);
        param.put("user_role", "customer");
        param.put("code", "+61");
        new SignUpApi().callSignupApi(param, listener);
        TestServer.waitFor(() -> !answers.isEmpty() || !failures.isEmpty());
        assertTrue("sign-up failed: " + failures, failures.isEmpty());
        answers.clear();
        return SessionPrefManager.getInstance().getUserId();
    }

    private void checkOtp(String userId, String code) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", userId);
        map.put("user_role", "customer");
        map.put("login_code", code);
        map.put("device_id", "device-1");
        map.put("device_type", "android");
        map.put("certification_type", "1");
        new CheckOTPApi().callCheckOTPApi(map, listener);
        TestServer.waitFor(() -> !answers.isEmpty() || !failures.isEmpty());
    }

    @Test
    public void signUpThenTheSmsCodeStoresTheUserAndToken() throws Exception {
        String userId = signUp("501234567");
        assertFalse(userId.isEmpty());

        checkOtp(userId, TestServer.codeOf(userId));

        assertTrue(failures.isEmpty());
        SessionPrefManager session = SessionPrefManager.getInstance();
        assertEquals("501234567", session.getCurrentUserInfo().getPhone_number());
        assertEquals("inactive", session.getCurrentUserInfo().getStatus());
        String token = session.getCurrentUserInfo().getAccess_token();
        assertEquals(userId, TestServer.state().getJSONObject("tokens").getString(token));
    }

    @Test
    public void aWrongCodeComesBackAsTheServersMessage() throws Exception {
        String userId = signUp("509876543");
        String wrong = TestServer.codeOf(userId).equals("0000") ? "1111" : "0000";

        checkOtp(userId, wrong);

        assertEquals(1, failures.size());
        assertEquals("Invalid verification code", failures.get(0));
        assertTrue(SessionPrefManager.getInstance().getCurrentUserInfo().getAccess_token() == null
                || SessionPrefManager.getInstance().getCurrentUserInfo().getAccess_token().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void businessTypesComeFromTheServer() throws Exception {
        new BusinessCategoryType().callBusinessTypeApi(listener);
        TestServer.waitFor(() -> !answers.isEmpty() || !failures.isEmpty());

        assertTrue(failures.isEmpty());
        ArrayList<BusinessCategoryBean> types = (ArrayList<BusinessCategoryBean>) answers.get(0);
        assertEquals(4, types.size());
        assertEquals("laundry", types.get(0).getType());
    }
}
