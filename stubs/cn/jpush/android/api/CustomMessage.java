// Stand-in for the JPush SDK's CustomMessage: a custom (in-app) message's text.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
