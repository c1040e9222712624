/*
 * Wraps a remote account service over HTTP for login, registration, SMS codes, phone registration,
 * password reset and change, logout, charge sid lookup, user info and session checks. Each request
 * method builds a URL from getBaseHttpUrl plus a relative path, then POSTs a JSON body or sends a
 * GET through the shared IHttpRequest, which writes the response body into the caller's
 * StringBuilder. Most methods return 0 on their expected success status. Other statuses are
 * returned as the raw HTTP code, with the builder rewritten to the server's "msg" by
 * _getResponseErrMsg. A string resource id is returned when the JSON body cannot be built. One
 * lazily created instance holds the HTTP helper, while the base URLs are static and shared by
 * every caller.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;

import com.nd.rj.common.R;
import com.nd.rj.common.login.GlobalSetting;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class uapCom {

    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static uapCom mCom;

    /**
     * Base URL used for every environment other than NETWORK_IN; setBaseHttpUrl can replace it at
     * runtime.
     */
    private static String sBaseUrlOut = "http://uap.example/";
    private static String sBaseUrlIn = "http://192.168.94.21/oap21/";

    private final String USER_URL = "user";
    private final String SEND_CODE = "sms/sendregcode";
    /**
     * Phone registration posts to the same "user" endpoint as account registration; only the JSON
     * body differs.
     */
    private final String REG_PHONE = USER_URL;
    private final String RESET_PASSWORD = USER_URL + "/resetpass";
    private static final String LOGIN_URL = "login";
    private static final String changepwd = "user/changepwd";
    /**
     * Format template; the sid is filled in by String.format before the base URL is prefixed.
     */
    private final String CHARGE_URL = LOGIN_URL + "/charge?sid=%s";
    /**
     * Format template taking the uid as %d and the sid as %s; for example, uid 42 and sid "abc"
     * give "user/42?sid=abc".
     */
    private final String GET_USER_URL = USER_URL + "/%d?sid=%s";
    private final String CHECKSESSION_URL = "checksession?sid=%s";


    private IHttpRequest mHttpRequest;
    /**
     * Private so that instances only come from getInstance.
     */
    private uapCom(final Context ctx) {
        mHttpRequest = HttpRequest.getInstance(ctx);
    }

    /**
     * Only the Context from the first call reaches HttpRequest.getInstance; later calls return the
     * existing instance and ignore their ctx.
     */
    public static uapCom getInstance(final Context ctx) {
        if (mCom == null) {
            mCom = new uapCom(ctx);
        }
        return mCom;
    }

    /**
     * Returns sBaseUrlIn only when sNetworkEnv equals NETWORK_IN; NETWORK_OUT and any other value
     * both give sBaseUrlOut.
     */
    public static String getBaseHttpUrl() {
        return ((GlobalSetting.sNetworkEnv == GlobalSetting.NETWORK_IN) ?
                sBaseUrlIn :
                ((GlobalSetting.sNetworkEnv == GlobalSetting.NETWORK_OUT) ?
                        sBaseUrlOut : sBaseUrlOut));
    }

    /**
     * Writes a static field, so every caller sees the new URL, but only outside the NETWORK_IN
     * environment, which keeps using sBaseUrlIn.
     */
    public void setBaseHttpUrl(final String httpurl) {
        sBaseUrlOut = httpurl;
    }

    /**
     * 用户登录
     *
     * @param appId    appid
     * @param username username
     * @param password password
     * @param out      out put Response string
     * @return request result
     */
    public int userLogin(final int appId, final String username, final String password,
                         final StringBuilder out) {
        int result;
        final int nd_uap_login_error = R.string.nd_uap_login_error;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("appid", Integer.toString(appId));
            jsonObject.put("password", password);
            jsonObject.put("username", username);
            jsonObject.put("rsa", "1");
            final String m_strURL = getBaseHttpUrl() + LOGIN_URL;
            // doPost returns the HTTP status code and fills out with the response body.
            result = mHttpRequest.doPost(m_strURL, jsonObject, out);
            // Statuses 400, 404 and 403 clear out and become string resource ids for the UI to
            // show; any other non-200 status is returned unchanged, with out replaced by the
            // server message.
            if (result != 200) {
                switch (result) {
                case 400:
                        out.delete(0, out.length());
                    result = R.string.nd_login_limit;
                        break;
                case 404:
                        out.delete(0, out.length());
                    result = R.string.nd_login_account_not_exists;
                        break;
                case 403:
                        out.delete(0, out.length());
                    result = R.string.nd_login_psw_error;
                        break;
                default:
                        _getResponseErrMsg(out);
                }
            } else {
                // Status 200 is mapped to 0 so that callers can tell success from both status
                // codes and resource ids; out keeps the response body.
                result = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if building the JSON body fails, so no request has been sent.
            result = R.string.nd_json_error;
        }

        return result;
    }

    /**
     * 用户帐号注册
     *
     * @param appid    appid
     * @param username 用户名
     * @param password 密码
     * @param nickname 昵称
     * @param out      返回的json字符串
     * @return 请求结果
     */

    public int userRegister(final int appid, final String username, final String password, final
        String nickname,
                            final StringBuilder out) {

        int result;

        final int nd_user_register_error = R.string.nd_user_register_error;

        final JSONObject json = new JSONObject();
        try {
            json.put("appid", Integer.toString(appid));
            json.put("username", username);
            json.put("password", password);
            json.put("nickname", nickname);
            json.put("rsa", "1");
            final String m_strURL = getBaseHttpUrl() + USER_URL;
            result = mHttpRequest.doPost(m_strURL, json, out);
            // Account registration treats 201 as success; every other status, 200 included, is
            // returned raw with the server message in out.
            if (result != 201) {
                _getResponseErrMsg(out);
            } else {
                result = 0;
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            result = R.string.nd_json_error;
        }

        return result;
    }

    /**
     * 发送短信验证码 for 设置页面
     *
     * @param appId   appid
     * @param phone   手机号码
     * @param type    验证类型
     * @param receive 返回的json字符串
     * @return 请求结果
     */
    public int sendCode(final int appId, final String phone, final String type, final
        StringBuilder receive) {

        int result;

        final int nd_send_code_error = R.string.nd_send_code_error;
        final JSONObject json = new JSONObject();
        try {
            // The settings-page variant sends appid, an empty uid, the phone, the verification
            // type and rsa "0".
            json.put("appid", Integer.toString(appId));
            json.put("uid", "");
            json.put("phone", phone);
            json.put("type", type);
            json.put("rsa", "0");
            final String m_strURL = getBaseHttpUrl() + SEND_CODE;
            result = mHttpRequest.doPost(m_strURL, json, receive);
            if (result != 200) {
                _getResponseErrMsg(receive);
            } else {
                result = 0;
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            result = R.string.nd_json_error;
        }

        return result;
    }

    /**
     * 发送短信验证码 for 注册页面
     *
     * @param phone   手机号码
     * @param receive 返回的json字符串
     * @return 请求结果
     */
    public int sendCode(final String phone, final StringBuilder receive) {

        int result;
        final int nd_send_code_error = R.string.nd_send_code_error;
        final JSONObject json = new JSONObject();
        try {
            // The registration-page variant posts only the phone number to the same SEND_CODE
            // endpoint.
            json.put("phone", phone);
            final String m_strURL = getBaseHttpUrl() + SEND_CODE;
            result = mHttpRequest.doPost(m_strURL, json, receive);
            if (result != 200) {
                _getResponseErrMsg(receive);
            } else {
                result = 0;
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            result = R.string.nd_json_error;
        }

        return result;
    }

    /**
     * 注册手机用户
     *
     * @param username   用户名(手机号码)
     * @param password   密码
     * @param nickname   昵称
     * @param verifycode 短信验证码
     * @param out        返回的json字符串
     * @return 0 注册成功; 1 服务器返回409; 其它为错误码
     */
    public int regPhone(final String username, final String password, final String nickname,
                        final String verifycode, final StringBuilder out) {

        int result;
        final int nd_reg_phone_error = R.string.nd_reg_phone_error;
        final JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("nickname", nickname);
            json.put("verifycode", verifycode);
            final String m_strURL = getBaseHttpUrl() + REG_PHONE;
            result = mHttpRequest.doPost(m_strURL, json, out);
            // Three outcomes: 201 becomes 0, 409 becomes 1 with out keeping the raw body, and any
            // other status, for example 500, is returned as 500 with out reduced to its "msg".
            if ((result != 201) && (result != 409)) {
                _getResponseErrMsg(out);
            } else {
                if (result == 409) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
            result = R.string.nd_json_error;
        }
        return result;
    }

    /**
     * 密码重置
     *
     * @param username   用户名(手机号码)
     * @param password   密码
     * @param nickname   昵称
     * @param verifycode 短信验证码
     * @param out        返回的json字符串
     * @return 0 提交成功; 1 服务器返回409; 其它为错误码
     */
    public int resetPassword(final String username, final String password, final String nickname,
                             final String verifycode, final StringBuilder out) {

        int result;

        final int nd_reset_pass_error = R.string.nd_reset_pass_error;
        final JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("nickname", nickname);
            json.put("verifycode", verifycode);
            final String m_strURL = getBaseHttpUrl() + RESET_PASSWORD;
            result = mHttpRequest.doPost(m_strURL, json, out);
            // Same mapping as regPhone: 201 gives 0, 409 gives 1, and other statuses are returned
            // raw after the message is extracted.
            if ((result != 201) && (result != 409)) {
                _getResponseErrMsg(out);
            } else {
                if (result == 409) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
            result = R.string.nd_json_error;
        }
        return result;
    }

    /**
     * 退出登录
     *
     * @param uid 用户id
     * @param sid 会话sid
     */
    public void logOut(final long uid, final String sid) {

        final String m_strURL = String.format("%slogout/%d?sid=%s", getBaseHttpUrl(), uid, sid);
        mHttpRequest.doPost(m_strURL, "", new StringBuilder());
    }

    /**
     * 得到充值用的SID
     *
     * @param out 返回的json字符串
     */
    public int getWlSid(final long uid, final int siteid,
                        final String sid, final StringBuilder out) {
        int result;
        final int nd_get_wlsid_error = R.string.nd_get_wlsid_error;
        final JSONObject requestJson = new JSONObject();

        try {

            requestJson.put("uid", Long.toString(uid));
            requestJson.put("siteid", Integer.toString(siteid));

            // The sid is formatted into the relative path first, so the base URL is never passed
            // through String.format.
            String m_strURL = String.format(CHARGE_URL, sid);
            m_strURL = getBaseHttpUrl() + m_strURL;
            result = mHttpRequest.doPost(m_strURL, requestJson, out);
            if (result != 200) {
                _getResponseErrMsg(out);
            } else {
                result = 0;
            }
        } catch (final JSONException e) {
            result = R.string.nd_json_error;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 得到用户基本信息
     *
     * @param uid 用户id
     * @param sid 会话sid
     */
    public int getUserInfo(final long uid, final String sid, final StringBuilder out) {

        final int nd_get_user_profile_error = R.string.nd_get_user_profile_error;
        String m_strURL = String.format(GET_USER_URL, uid, sid);
        m_strURL = getBaseHttpUrl() + m_strURL;
        // A GET with no JSON body, so there is no JSONException path; the result is either 0 or
        // the raw status code.
        int result = mHttpRequest.doGet(m_strURL, out);

        if (result != 200) {
            _getResponseErrMsg(out);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 检查会话是否有效
     *
     * @param out 返回的json字符串
     */
    public int checkSession(final String sid, final StringBuilder out) {
        int result;
        String m_strURL = String.format(CHECKSESSION_URL, sid);
        m_strURL = getBaseHttpUrl() + m_strURL;
        // The session is valid when the server answers 200, which is returned as 0; any other
        // status is returned raw with the server message in out.
        result = mHttpRequest.doGet(m_strURL, out);
        if (result != 200) {
            _getResponseErrMsg(out);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 解析uap服务器返回的错误信息
     */
    private void _getResponseErrMsg(final StringBuilder strResponse) {
        // An empty response is left as it is; if the body parses as a JSON object with "msg", the
        // whole builder is replaced by that value, for example {"msg":"bad"} becomes bad.
        // Otherwise the original text stays.
        if (strResponse.length() > 0) {
            try {
                final JSONObject json = new JSONObject(strResponse.toString());
                if (json.has("msg")) {
                    strResponse.delete(0, strResponse.length());
                    strResponse.append(json.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改密码
     *
     * @param uid    用户id
     * @param sid    登录后得到的sid
     * @param oldpwd 旧密码
     * @param newpwd 新密码
     * @param cfmpwd 确认密码
     * @param out    出参
     * @return 0:操作成功  否则为服务器返回码(见 getChangePwdErrorMsg)或错误字符串资源id
     */
    public int changeUserPwd(final long uid, final String sid, final String oldpwd, final
        String newpwd,
                             final String cfmpwd, final StringBuilder out) {
        // Starts as a resource id, and the catch block does not reassign it, so a JSON build
        // failure returns R.string.nd_change_pwd_error.
        int nErr = R.string.nd_change_pwd_error;
        String url = getBaseHttpUrl() + changepwd;
        JSONObject requestJson;

        try {
            requestJson = new JSONObject();
            requestJson.put("oldpwd", oldpwd);
            requestJson.put("newpwd", newpwd);
            requestJson.put("cfmpwd", cfmpwd);

            // Built by concatenation rather than a template, giving base + "user/changepwd/" + uid
            // + "?sid=" + sid.
            url = url + "/" + uid + "?sid=" + sid;
            nErr = mHttpRequest.doPost(url, requestJson, out);
            // Only 200 counts as success; other codes such as 304 or 406 are returned raw so that
            // getChangePwdErrorMsg can translate them.
            if (nErr == 200) {
                nErr = 0;
            } else {
                _getResponseErrMsg(out);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nErr;

    }

    /**
     * 修改密码返回码转化为相应的提示信息
     *
     * @param nErr 返回码
     * @return 提示信息
     */
    public static String getChangePwdErrorMsg(final int nErr) {
        // Expects the raw server code returned by changeUserPwd and maps each listed status to a
        // fixed user-facing message; any code not listed gets the default "修改失败" text.
        String sErr;
        switch (nErr) {
            case 200:
                sErr = "恭喜，密码重置成功";
                break;
            case 204:
                sErr = "旧密码/新密码/确认密码 有空的情况";
                break;
            case 205:
                sErr = "新密码和确认密码不同";
                break;
            case 403:
                sErr = "非示例软件中心注册的用户，请到示例帐号中心修改密码";
                break;
            case 304:
                sErr = "旧密码错误";
                break;
            case 501:
                sErr = "密码修改不成功";
                break;
            case 406:
                sErr = "新密码/确认密码/密码格式错误,允许7-12字符，可以包括数字,字母,区分大小写";
                break;
            case 417:
                sErr = "用户不是登录状态";
                break;
            case 404:
                sErr = "用户不存在";
                break;
            default:
                sErr = "修改失败";
        }
        return sErr;
    }

}
