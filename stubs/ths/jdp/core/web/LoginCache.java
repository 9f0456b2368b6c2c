/*
 * Stand-in for the sign-in service, which is outside this program: the current user is the
 * LoginUserModel that sign-in put in the HTTP session under "loginUser", else the user that the
 * setting jdp.login.user names; super administrators are the login names of jdp.login.superAdmins.
 */
package ths.jdp.core.web;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.model.LoginUserModel;

public class LoginCache {

    public static LoginUserModel getLoginUser() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return getLoginUser(attributes == null ? null : attributes.getRequest());
    }

    public static LoginUserModel getLoginUser(HttpServletRequest request) {
        HttpSession session = request == null ? null : request.getSession(false);
        if (session != null && session.getAttribute("loginUser") instanceof LoginUserModel) {
            return (LoginUserModel) session.getAttribute("loginUser");
        }
        Object loginName = PropertyConfigure.getProperty("jdp.login.user");
        if (loginName == null) {
            return null;
        }
        return new LoginUserModel(loginName.toString(), loginName.toString(), loginName.toString());
    }

    public static boolean isSuperAdmin(String loginName) {
        String admins = String.valueOf(PropertyConfigure.getProperty("jdp.login.superAdmins"));
        return Arrays.asList(admins.split(",")).contains(loginName);
    }
}
