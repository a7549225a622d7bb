/*
 * Holds one user's account, password, user ID and account type as public fields, all set once
 * through the constructor.
 */
package cn.zalvotec.user.data.local.entiry;

public class UserBean {
    public String account;
    public String password;
    public String userId;
    public int accountType;

    public UserBean(String account,String password,String userId,int accountType){
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.accountType = accountType;
    }
}
