/*
 * Runs the web app through MockMvc against the full Spring Boot context. It checks the login form,
 * the admin login round trip, the wrong-password message and how /toLogin treats the user cookie.
 * The login test reuses one MockHttpSession so later requests see the session the login created.
 * The helper builds cookies holding a Java-serialized object as hex text.
 */
package com.example.xagadget;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;

import javax.servlet.http.Cookie;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class IndexControllerTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void homeShowsLoginForm() throws Exception {
        mvc.perform(get("/")).andExpect(content().string(Matchers.containsString("name=\"password\"")));
    }

    @Test
    void adminLogsInAndComesBack() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The login response must redirect to toLogin and set the user cookie, which is kept for
        // the next two requests.
        Cookie user = mvc.perform(post("/login").session(session).param("username", "admin").param("password", "admin"))
                .andExpect(redirectedUrl("toLogin")).andReturn().getResponse().getCookie("user");
        // With both the cookie and the login session, the login view is expected; the same cookie
        // without that session falls back to index.
        mvc.perform(get("/toLogin").cookie(user).session(session)).andExpect(view().name("login"));
        mvc.perform(get("/toLogin").cookie(user)).andExpect(view().name("index"));
    }

    @Test
    void wrongPasswordShowsMessage() throws Exception {
        mvc.perform(post("/login").param("username", "admin").param("password", "x"))
                .andExpect(view().name("index")).andExpect(content().string(Matchers.containsString("账号或密码错误")));
    }

    @Test
    void toLoginWithoutNamedUserShowsIndexAndRefusesOtherClasses() throws Exception {
        mvc.perform(get("/toLogin")).andExpect(view().name("index"));
        // A User whose name is still null is treated like no cookie at all.
        mvc.perform(get("/toLogin").cookie(cookie(new User()))).andExpect(view().name("index"));
        // A serialized Integer must surface from perform as InvalidClassException, so reading the
        // cookie is expected to refuse that class.
        assertThrows(InvalidClassException.class, () -> mvc.perform(get("/toLogin").cookie(cookie(1))));
    }

    private static Cookie cookie(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(value);
        // Hex text keeps the raw serialization bytes within characters a cookie value allows.
        return new Cookie("user", HexBin.encode(bytes.toByteArray()));
    }
}
