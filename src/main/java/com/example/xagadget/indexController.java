/*
 * Handles a login by serializing a User into a hex string, which it stores both in a "user" cookie
 * and in the session. toLogin later finds that cookie, deserializes it while resolving only the
 * User class, and shows the login view only when the user has a name and the cookie equals the
 * session copy.
 */
package com.example.xagadget;

import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class indexController {

    @RequestMapping("login")
    public String login(String username, String password, HttpServletRequest request, HttpServletResponse response, Model model) throws IOException {
        if ("admin".equals(username) && "admin".equals(password)) {
            User user = new User();
            user.setName("admin");
            // The logged-in user is stored in the cookie as hex-encoded serialized bytes
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            // Hex encoding doubles the length: n serialized bytes become 2n characters, so 100
            // bytes give a 200-character cookie value.
            String userHex = HexBin.encode(bytes.toByteArray());
            Cookie cookie = new Cookie("user", userHex);
            response.addCookie(cookie);
            // toLogin compares the cookie against this session copy, so login must have run in the
            // same session.
            request.getSession().setAttribute("user", userHex);
            return "redirect:toLogin";
        } else {
            model.addAttribute("msg", "账号或密码错误");
            return "index";
        }
    }

    @RequestMapping("toLogin")
    public String toLogin(HttpServletRequest request) throws IOException, ClassNotFoundException {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return "index";
        }
        for (Cookie cookie : cookies) {
            // Only the first cookie named user is examined, because both branches below return.
            if ("user".equals(cookie.getName())) {
                byte[] bytes = HexBin.decode(cookie.getValue());
                ObjectInputStream in =
                        new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc)
                                    throws IOException, ClassNotFoundException {
                                // Any class descriptor other than User aborts reading with
                                // InvalidClassException, which propagates out of the handler.
                                if (!User.class.getName().equals(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in user cookie");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                User user = (User) in.readObject();
                // A cookie from another session, or a user with no name, falls back to index.
                if (user.getName() != null && cookie.getValue().equals(request.getSession().getAttribute("user"))) {
                    return "login";
                } else {
                    return "index";
                }
            }
        }
        return "index";
    }
}
