// Stand-in for the LeiTing SDK's result callback.
package com.leiting.sdk.callback;

public interface ILeiTingCallback
{
    void loginCallBack(String loginInfo);
    void payCallBack(String payInfo);
    void loginOutCallBack(String logoutInfo);
    void quitCallBack(String param);
}
