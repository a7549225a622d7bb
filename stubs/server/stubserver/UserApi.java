package stubserver;

/** UserService/v1.0/Authentication/*: login, logout, password change. */
public class UserApi {
    static final String BASE = "UserService/v1.0/Authentication/";

    static void register(ApiServer s) {
        // Account, Password -> the user (with a fresh Token, without Password)
        s.register(BASE + "Login", r -> {
            State.User u = r.state.login(r.param("Account"), r.param("Password"));
            if (u == null) throw new ApiException(0, "Wrong account or password");
            return u.view();
        });
        // UserId and/or Token header -> clears the token
        s.register(BASE + "LoginOut", r -> {
            r.user().Token = null;
            return null;
        });
        // UserId (or Token), OldPwd, NewPwd
        s.register(BASE + "ChangePwd", r -> {
            State.User u = r.user();
            if (u.Password == null || !u.Password.equals(r.param("OldPwd"))) throw new ApiException(0, "Old password is wrong");
            u.Password = r.required("NewPwd");
            r.message = "Password changed";
            return null;
        });
    }
}
