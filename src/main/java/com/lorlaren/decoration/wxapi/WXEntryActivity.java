/*
 * Receives WeChat SDK callbacks when WeChat returns to the app, covering login authorization and
 * message sharing. Every intent, whether it arrives at creation or later, goes to the SDK, which
 * calls onResp. Login results reach LoginActivity through its static fields, and share results end
 * in a toast.
 */
package com.lorlaren.decoration.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI wxApi;
	private Bundle extras;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Registering the app id before handleIntent lets the response carried by the launching
		// intent reach onResp.
		wxApi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, false);
		wxApi.registerApp(RunTimeConstant.WECHAT_APP_ID);
        wxApi.handleIntent(getIntent(), this);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
     super.onNewIntent(intent);
     // This is needed because the login branch of onResp reads extras from getIntent(), not from
     // resp. Without it, the previous intent's code would be parsed.
     setIntent(intent);
     wxApi.handleIntent(intent, this);
 }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		int result = 0;

     switch (resp.getType()) {
	    	case ConstantsAPI.COMMAND_SENDAUTH:								// 微信登录回调
	    		extras = getIntent().getExtras();
	    		SendAuth.Resp authResp = new SendAuth.Resp(extras);
	    		if (authResp.errCode == 0) {								// 微信登录成功
	    			LoginActivity.wechatAuthCode = authResp.code;
	    			LoginActivity.wechatAuthReturned = true;
	    			finish();
	    		}else{
	    			// A failure still sets the returned flag, and the empty code marks the attempt
	    			// as failed.
	    			LoginActivity.wechatAuthCode = "";
	    			LoginActivity.wechatAuthReturned = true;
	    			finish();
	    		}
	    		break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				// Codes map to messages: 0 is success, -2 is cancel, -4 is denied, and anything
				// else is unknown.
				switch (resp.errCode) {
					case 0:
						result = R.string.errcode_success;
						String[] split = resp.transaction.split(":");
						String arg1 = split[0];
						String arg2 = split[1];

						break;
					case -1:
						result = R.string.errcode_unknown;
						break;
					case -2:
						result = R.string.errcode_cancel;
						break;
					case -4:
						result = R.string.errcode_deny;
						break;
					default:
						result = R.string.errcode_unknown;
						break;
				}
				// Every share outcome dismisses the loading dialog before the toast and finish.
				ProgressDialogUtil.dismissLoadingDialog();
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
		}
	}

}
