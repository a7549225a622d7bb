package cn.zalvotec.base.bean;

/**
 * The logged-in account as the server returns it. ExtraData is a JSON object string whose "IC" is
 * the industry code.
 */
public class User {
    public static String sToken = "";

    public int UserId;
    public String UserAccount;
    public String Password;
    public int AccountType;
    public int AgentId;
    public int IndexType;
    public String ExtraData;
    public String Token;

    public User() {
    }

    public User(String account, String password) {
        UserAccount = account;
        Password = password;
    }
}
