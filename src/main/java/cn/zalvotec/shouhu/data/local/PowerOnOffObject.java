package cn.zalvotec.shouhu.data.local;

/**
 * The SMS gateway's power on/off order: the SIM cards it goes to and the signed command.
 */
public class PowerOnOffObject {
    public String AppId;
    public String Nonce;
    public String Client;
    public String[] Iccids;
    public String Content;
    public String Sender;
    public String Sign;
}
