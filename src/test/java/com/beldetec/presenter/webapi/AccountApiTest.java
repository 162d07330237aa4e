package com.beldetec.presenter.webapi;

import com.beldetec.Phone;
import com.beldetec.TestServer;
import com.beldetec.bean.BusinessCategoryBean;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own API classes against the replacement server: sign-up, the one-time code and the
 * business types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @After
    public void tearDown() throws Exception {
        Phone.newProcess();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void signUpThenTheSmsCodeStoresTheUserAndToken() throws Exception {
        String userId = TestServer.signUp("501234567");

        assertNull(TestServer.checkOtp(userId, TestServer.codeOf(userId)));

        SessionPrefManager session = SessionPrefManager.getInstance();
        assertEquals("501234567", session.getCurrentUserInfo().getPhone_number());
        assertEquals("inactive", session.getCurrentUserInfo().getStatus());
        String token = session.getCurrentUserInfo().getAccess_token();
        assertEquals(userId, TestServer.state().getJSONObject("tokens").getString(token));
        assertTrue(session.isAnyUserLoggedIn());
    }

    @Test
    public void aWrongCodeComesBackAsTheServersMessage() throws Exception {
        String userId = TestServer.signUp("509876543");
        String wrong = TestServer.codeOf(userId).equals("0000") ? "1111" : "0000";

        assertEquals("Invalid verification code", TestServer.checkOtp(userId, wrong));
        assertTrue(!SessionPrefManager.getInstance().isAnyUserLoggedIn());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void businessTypesComeFromTheServer() throws Exception {
        final List<Object> answers = new ArrayList<>();
        new BusinessCategoryType().callBusinessTypeApi(new ApiResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                answers.add(object);
            }

            @Override
            public void onFailure(String errorMessage) {
                answers.add(errorMessage);
            }
        });
        TestServer.waitFor(() -> !answers.isEmpty());

        ArrayList<BusinessCategoryBean> types = (ArrayList<BusinessCategoryBean>) answers.get(0);
        assertEquals(4, types.size());
        assertEquals("laundry", types.get(0).getType());
    }
}
