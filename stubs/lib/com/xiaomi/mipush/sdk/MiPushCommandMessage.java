// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk): the result of
// a command such as "register", with its result code and arguments (the registration id first).
// The host's push delivery creates one.
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private String command;
    private long resultCode;
    private final List<String> commandArguments = new ArrayList<>();

    public MiPushCommandMessage(String command, long resultCode, List<String> arguments) {
        this.command = command;
        this.resultCode = resultCode;
        if (arguments != null) {
            commandArguments.addAll(arguments);
        }
    }

    @Override
    public String toString() {
        return "command=" + command + " resultCode=" + resultCode + " arguments=" + commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
