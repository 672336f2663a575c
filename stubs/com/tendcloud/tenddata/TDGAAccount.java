// Stand-in for TalkingData's player account: keeps the level and server it is given, and records them.
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

public class TDGAAccount {

    private static final Map<String, TDGAAccount> accounts = new HashMap<>();

    private final String accountId;
    private int level;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("setAccount " + accountId);
        TDGAAccount account = accounts.get(accountId);
        if (account == null) {
            account = new TDGAAccount(accountId);
            accounts.put(accountId, account);
        }
        return account;
    }

    public void setGameServer(String gameServer) {
        TalkingDataGA.record("setGameServer " + accountId + " " + gameServer);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        TalkingDataGA.record("setLevel " + accountId + " " + level);
    }
}
