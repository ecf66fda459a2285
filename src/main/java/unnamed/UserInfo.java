/*
 * Mutable holder for a phone number, password and token, with plain getters and setters; fields
 * stay null until set, and values are stored without any checks.
 */
package unnamed;

/**
 * 用户信息 — 手机号、密码、Token
 */
public final class UserInfo {

    private String phoneNumber;

    private String password;

    private String token;

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
